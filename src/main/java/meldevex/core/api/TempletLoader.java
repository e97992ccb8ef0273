package meldevex.core.api;

/**
 * Held statically via Templet.setLoader. Both methods return Object, so callers cast.
 */
public interface TempletLoader {

    /**
     * Loads the templet with the given ID
     */
    Object loadTemplet(String id);

    /**
     * Loads the component with the given ID
     */
    Object loadComponent(String id);
}
