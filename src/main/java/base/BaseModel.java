package base;

/**
 * Base of the IR database beans (Vendor, Protocol).
 */
public abstract class BaseModel {
}
