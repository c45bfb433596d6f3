package contract;

/**
 * The presenter type ProtocolModel reports to; presenter.ProtocolPresenter is the one in use.
 */
public interface ProtocolPresenter {
}
