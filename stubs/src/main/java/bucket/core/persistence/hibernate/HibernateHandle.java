// Stand-in for Confluence's handle of a searched entity: the entity's id.
package bucket.core.persistence.hibernate;

public class HibernateHandle {

    private final long id;

    public HibernateHandle(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
