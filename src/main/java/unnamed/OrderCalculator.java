package unnamed;

import net.teltaza.kiotviet.io.model.InvoiceOrderSurcharge;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;

import java.util.List;

/** The sums of an order being edited: each line's amount, then the order's quantity, subtotal and surcharge. */
public final class OrderCalculator {

    private OrderCalculator() {
    }

    /** Each line's sell price and amount from its price, discount and quantity. Runs inside a transaction. */
    public static void updateOrderDetails(OrderOnline order) {
        for (OrderDetail detail : order.getOrderDetailsTemp()) {
            if (detail.getDiscountRatio() > 0) {
                detail.setDiscount(detail.getPrice() * detail.getDiscountRatio() / 100);
            }
            detail.setSellPrice(detail.getPrice() - detail.getDiscount());
            detail.setSubTotal(Math.round(detail.getQuantity() * detail.getSellPrice()));
        }
    }

    /** The order's quantity and subtotal from its lines, its discount by ratio, and its surcharge. */
    public static void updateOrderTotals(OrderOnline order) {
        double subTotal = 0;
        double quantity = 0;
        for (OrderDetail detail : order.getOrderDetailsTemp()) {
            subTotal += Math.round(detail.getQuantity() * detail.getSellPrice());
            quantity += detail.getQuantity();
        }
        order.setSubTotalTemp(subTotal);
        order.setTotalQuantityTemp(quantity);
        if (order.getDiscountRatio() > 0) {
            order.setDiscountValue(subTotal * order.getDiscountRatio() / 100);
        }
        order.setSurcharge(calculateSurcharges(order));
    }

    /** The order's surcharges, ratio surcharges priced on the subtotal less the discount. */
    public static double calculateSurcharges(OrderOnline order) {
        return calculateSurcharge(order.getInvoiceOrderSurcharges(), order.getSubTotalTemp() - order.getDiscountValue());
    }

    /** The sum of the surcharges: a ratio surcharge is that share of the net amount, the others their value. */
    public static double calculateSurcharge(List<InvoiceOrderSurcharge> surcharges, double netAmount) {
        double total = 0;
        if (surcharges == null) return total;
        for (InvoiceOrderSurcharge surcharge : surcharges) {
            total += surcharge.getSurValueRatio() > 0 ? netAmount * surcharge.getSurValueRatio() / 100 : surcharge.getSurValue();
        }
        return total;
    }
}
