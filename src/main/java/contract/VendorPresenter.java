package contract;

/**
 * The presenter type VendorModel reports to; presenter.VendorPresenter is the one in use.
 */
public interface VendorPresenter {
}
