package net.teltaza.kiotviet.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.Util;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import unnamed.OrderItemListener;

/** The lines of an order being edited: product, quantity with − and +, price and amount. */
public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.Holder> {

    public OrderOnline order;
    /** The order's promotions may be changed (the order is being delivered). */
    public boolean editPromotion;
    public List<OrderDetail> items = new ArrayList<>();

    private final Activity activity;
    private final OrderItemListener listener;

    public OrderDetailAdapter(Activity activity, OrderOnline order, Realm realm, OrderItemListener listener) {
        this.activity = activity;
        this.order = order;
        this.listener = listener;
    }

    public void setData(List<OrderDetail> details) {
        items = new ArrayList<>(details);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_order_detail, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OrderDetail detail = items.get(position);
        holder.name.setText(detail.getProductName());
        holder.quantity.setText(Util.formatQuantity(detail.getQuantity()));
        holder.price.setText(Util.formatMoney(detail.getSellPrice()));
        holder.amount.setText(Util.formatMoney(Math.round(detail.getQuantity() * detail.getSellPrice())));
        holder.itemView.setOnClickListener(v -> listener.onItemClick(v, holder.getAdapterPosition()));
        holder.increase.setOnClickListener(v -> listener.onIncreaseQuantity(holder.getAdapterPosition()));
        holder.decrease.setOnClickListener(v -> listener.onDecreaseQuantity(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView quantity;
        final TextView price;
        final TextView amount;
        final View increase;
        final View decrease;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_product_name);
            quantity = view.findViewById(R.id.tv_product_quantity);
            price = view.findViewById(R.id.tv_product_price);
            amount = view.findViewById(R.id.tv_product_amount);
            increase = view.findViewById(R.id.bt_increase);
            decrease = view.findViewById(R.id.bt_decrease);
        }
    }
}
