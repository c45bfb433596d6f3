package base;

/**
 * Base of the plain data beans (Version).
 */
public abstract class BaseBean {
}
