package com.k15t.confluence.congree.commons;

import com.atlassian.bandana.BandanaContext;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.mapper.CannotResolveClassException;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Can be used by DAOs to load, store and remove XML objects from bandana.
 * <br>
 * Bandana will be accessed with the global context or a space context and the specified bandana key.
 *
 * @param <T> type of the object that should be stored in bandana as XML
 */
public abstract class AbstractBandanaDaoHelper<T> {

    /**
     * A null space key is how getBandanaContext selects the global context, so every global
     * operation passes this null.
     */
    private static final String GLOBAL_CONTEXT_KEY = null;

    /**
     * getClass() is the concrete subclass, so log lines appear under the subclass name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    private final String bandanaKey;

    private final boolean lookUp;

    private final XStream xStream;

    protected BandanaManager bandanaManager;

    /**
     * Rejects a null or empty key and a null manager with IllegalArgumentException.
     */
    public AbstractBandanaDaoHelper(String bandanaKey, boolean lookUp, BandanaManager bandanaManager) {
        Validate.notEmpty(bandanaKey, "Banana key cannot be blank.");
        Validate.notNull(bandanaManager, "BandanaManager must not be null.");

        this.bandanaKey = bandanaKey;
        this.lookUp = lookUp;

        xStream = new XStream();
        // getClass() is the runtime subclass, so XML class names are resolved through the loader
        // that loaded it.
        xStream.setClassLoader(getClass().getClassLoader());
        xStream.autodetectAnnotations(true);
        // Called from the constructor, so overrides run before subclass fields are initialized and
        // before bandanaManager is set below. They must use only the given XStream.
        doMapping(xStream);

        this.bandanaManager = bandanaManager;
    }

    /**
     * Loads the bandana value from global context.
     *
     * @return the object or the default value
     */
    public T loadFromGlobalContext() {
        return load(GLOBAL_CONTEXT_KEY);
    }

    /**
     * Loads the bandana value from specified context.
     *
     * @param spaceKey
     *         the space key or null
     *
     * @return the object or the default value
     */
    public T load(String spaceKey) {
        String bandanaValue = loadBandanaValue(spaceKey);

        try {
            // An absent value, or a value that is not a String, falls through to the default.
            if (bandanaValue != null) {
                Object obj = xStream.fromXML(bandanaValue);
                return castUnchecked(obj);
            }
        } catch (CannotResolveClassException e) {
            // Parse failures are not turned into the default. The raw value is logged at DEBUG
            // only, and the load fails.
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not resolve class from bandana "
                    + "(Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). "
                    + "Check log file.", e);
        } catch (ClassCastException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not cast value from bandana "
                    + "(Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). "
                    + "Check log file.", e);
        } catch (ConversionException e) {
            debugBandanaValue(spaceKey, bandanaKey, loadBandanaValue(spaceKey));
            throw new RuntimeException("Could not convert value from bandana "
                    + "(Context: '" + spaceKey + "', Key: '" + bandanaKey + "'). "
                    + "Check log file.", e);
        }

        return getDefaultValue();
    }

    /**
     * Under erasure this cast checks nothing. An object of another type passes here and fails only
     * where the caller uses it as T.
     */
    private T castUnchecked(Object obj) {
        @SuppressWarnings("unchecked")
        T v = (T) obj;
        return v;
    }

    /**
     * Loads a {@link String} from Bandana by using the {@link #bandanaKey} and the provided <tt>spaceKey</tt>
     *
     * @param spaceKey
     *         the space key
     *
     * @return the stored value if it is a String, otherwise null
     */
    protected String loadBandanaValue(String spaceKey) {
        // lookUp is passed through to decide whether Bandana may search parent contexts when this
        // context has no value.
        Object xmlObj = bandanaManager.getValue(getBandanaContext(spaceKey), bandanaKey, lookUp);
        // Values stored as anything other than a String are treated as absent.
        return xmlObj instanceof String ? (String) xmlObj : null;
    }

    /**
     * @param spaceKey
     *         the space key or null to get the global context
     *
     * @return the bandana context
     */
    protected BandanaContext getBandanaContext(String spaceKey) {
        BandanaContext context = ConfluenceBandanaContext.GLOBAL_CONTEXT;
        if (spaceKey != null) {
            context = new ConfluenceBandanaContext(spaceKey);
        }
        return context;
    }

    /**
     * Logs the specified bandana value in DEBUG.
     *
     * @param spaceKey
     *         the space key
     * @param bandanaKey
     *         the bandana key
     * @param bandanaValue
     *         the bandana value
     */
    protected void debugBandanaValue(String spaceKey, String bandanaKey, String bandanaValue) {
        // The guard avoids building the string, which can hold a large XML value, when DEBUG is
        // off.
        if (logger.isDebugEnabled()) {
            logger.debug("\n### Erroneous Bandana Value ########################"
                    + "\nSpace: " + spaceKey
                    + "\nKey:   " + bandanaKey
                    + "\nValue: \n" + bandanaValue
                    + "\n####################################################\n");
        }
    }

    /**
     * Returned on every load that finds nothing usable. No default is ever written back.
     */
    protected abstract T getDefaultValue();

    /**
     * Stores the given object in bandana in the global context.
     *
     * @param obj
     *         the object
     */
    public void storeToGlobalContext(T obj) {
        store(GLOBAL_CONTEXT_KEY, obj);
    }

    /**
     * Stores the given object in bandana in the specified context.
     *
     * @param spaceKey
     *         the space key
     * @param obj
     *         the object
     */
    public void store(String spaceKey, T obj) {
        // Runs before serializing, so a rejected object leaves the stored value unchanged.
        validate(obj);

        String bandanaValue = xStream.toXML(obj);
        storeBandanaValue(spaceKey, bandanaValue);
    }

    /**
     * Validates that the object to be stored in bandana is supported. The object itself, or every key, value or
     * element of a map or collection, must be a simple type or annotated with @Persistable.
     */
    private void validate(Object obj) {

        // Only the object itself, or one level of elements, is checked. Fields of a Persistable
        // object are not inspected. A null object, key, value or element fails with
        // NullPointerException in isAnnotatedAsPersistable.
        if (obj instanceof Map) {
            validateMap((Map) obj);
        } else if (obj instanceof Collection) {
            validateCollection((Collection) obj);
        } else {
            validateObject(obj);
        }
    }

    private void validateMap(Map map) {
        validateCollection(map.keySet());
        validateCollection(map.values());
    }

    private void validateCollection(Collection collection) {
        for (Object e : collection) {
            validateObject(e);
        }
    }

    private void validateObject(Object obj) {
        if (!isSimpleType(obj) && !isAnnotatedAsPersistable(obj)) {
            throw new IllegalArgumentException("Object of type '" + obj.getClass().getName() + "' is neither a simple "
                    + "type nor a persistable object; must be annotated with @Persistable!");
        }
    }

    private boolean isSimpleType(Object obj) {
        return obj instanceof String
                || obj instanceof Boolean
                || obj instanceof Integer
                || obj instanceof Long
                || obj instanceof Byte
                || obj instanceof Short
                || obj instanceof Float
                || obj instanceof Double;
    }

    private boolean isAnnotatedAsPersistable(Object obj) {
        // Persistable is not @Inherited, so a subclass of an annotated class must be annotated
        // itself.
        return obj.getClass().isAnnotationPresent(Persistable.class);
    }

    /**
     * Stores the given XML String in bandana value for the specified context.
     *
     * @param spaceKey
     *         the space key
     * @param bandanaValue
     *         the XML String which represents the object.
     */
    protected void storeBandanaValue(String spaceKey, String bandanaValue) {
        // Overwrites any existing value for this context and key.
        bandanaManager.setValue(getBandanaContext(spaceKey), bandanaKey, bandanaValue);
    }

    /**
     * Removes the object from bandana in the global context.
     */
    protected void removeFromGlobalContext() {
        remove(GLOBAL_CONTEXT_KEY);
    }

    /**
     * Removes the object from bandana.
     *
     * @param spaceKey
     *         the space key
     */
    protected void remove(String spaceKey) {
        bandanaManager.removeValue(getBandanaContext(spaceKey), bandanaKey);
    }

    /**
     * Configures the XStream that is used to serialize and deserialize the object. Subclasses may override this to
     * configure the XStream.
     * <p/>
     * For example, it may be useful to map a renamed field to its old name to stay backwards compatible:
     * <pre>
     *   xStream.aliasField("oldFieldName", MyConfig.class, "newFieldName");
     * </pre>
     * <p/>
     * xStream is initialized with {@link XStream#autodetectAnnotations(boolean)} (for annotations like
     * {@link com.thoughtworks.xstream.annotations.XStreamAlias}).
     */
    protected void doMapping(XStream xStream) {
        // override to configure xstream
    }

}
