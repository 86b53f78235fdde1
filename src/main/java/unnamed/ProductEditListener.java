package unnamed;

/** What the rows of a return's lines (ReturnDetailAdapter) tell their screen: taps, quantity buttons, typed quantity. */
public interface ProductEditListener extends InvoiceItemListener {
}
