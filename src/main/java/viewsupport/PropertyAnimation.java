package viewsupport;

/**
 * An entry of ViewHelper.animatorMap.
 */
public final class PropertyAnimation {
}
