package net.teltaza.kiotviet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.teltaza.kiotviet.io.model.Invoice;
import net.teltaza.kiotviet.io.model.OrderDetail;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDetail;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.ProductAdapter;
import net.teltaza.kiotviet.ui.widget.RecyclerViewFastScroller;
import net.teltaza.kiotviet.util.Util;

import java.util.List;

import butterknife.ButterKnife;
import io.realm.Realm;
import unnamed.InvoiceHelper;
import unnamed.SessionManager;

/**
 * Product search for a document being made: a tap adds the product to the invoice, order or return named by
 * "arg_invoice" (its localId, or the order's id) and "arg_request_search_type" (2 an order, 3 a return, otherwise an
 * invoice); multi-select adds several and closes. Users who may create products get the add icon: the products saved on
 * that form join the document too. It returns RESULT_OK with "arg_change_item" once lines were added,
 * and "arg_item_selected": the ids of lines for the caller to remove, none here.
 */
public class SearchProductActivity extends BaseActivity {

    static final int TYPE_ORDER = 2;
    static final int TYPE_RETURN = 3;
    static final int REQUEST_SCAN = 1004;
    static final int REQUEST_CATEGORY = 1014;
    static final int REQUEST_ADD_PRODUCT = 1005;

    public EditText mEtToolSearch;
    public RecyclerView mRvProducts;
    public RecyclerViewFastScroller mFastScroller;
    public ImageView mIvBarCodeScanner;
    public View mEmptyView;
    public LinearLayout mLnCategories;
    public CheckBox mCbMultiSelect;
    public View mViMultiSelect;
    public ImageView mImvCategory;
    public TextView mTvMultiDone;
    public TextView mTvNoProduct;
    public ImageView mIvAddProduct;
    public ImageView mIvFilterProduct;

    Realm realm;
    ProductAdapter adapter;
    long documentId;
    int searchType;
    long categoryId;
    boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        ButterKnife.bind(this);
        realm = Realm.getDefaultInstance();
        documentId = getIntent().getLongExtra("arg_invoice", -1);
        searchType = getIntent().getIntExtra("arg_request_search_type", 0);
        adapter = new ProductAdapter(product -> {
            add(product);
            Toast.makeText(this, getString(R.string.msg_product_added, product.getName()), Toast.LENGTH_SHORT).show();
        });
        mRvProducts.setLayoutManager(new LinearLayoutManager(this));
        mRvProducts.setAdapter(adapter);
        mFastScroller.setRecyclerView(mRvProducts);
        mEtToolSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                loadProducts();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mIvBarCodeScanner.setOnClickListener(v -> scan());
        mIvFilterProduct.setOnClickListener(v -> onClickCategories());
        Privilege privilege = SessionManager.getPrivilege(realm);
        mIvAddProduct.setVisibility(privilege != null && privilege.isProductCreate() ? View.VISIBLE : View.GONE);
        loadProducts();
        if (getIntent().getBooleanExtra("arg_request_scan_barcode", false)) scan();
    }

    void scan() {
        startActivityForResult(new Intent(this, ScannerActivity.class), REQUEST_SCAN);
    }

    void loadProducts() {
        List<Product> products = ProductAdapter.findProducts(realm, mEtToolSearch.getText().toString().trim(), categoryId);
        adapter.setItems(products);
        mEmptyView.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Adds the product to the document: one more on its line, or a new line. */
    void add(Product product) {
        realm.beginTransaction();
        if (searchType == TYPE_ORDER) {
            addToOrder(realm.where(OrderOnline.class).equalTo("id", documentId).findFirst(), product);
        } else if (searchType == TYPE_RETURN) {
            addToReturn(realm.where(Return.class).equalTo("localId", documentId).findFirst(), product);
        } else {
            InvoiceHelper.addProduct(realm, realm.where(Invoice.class).equalTo("localId", documentId).findFirst(), product, 1);
        }
        realm.commitTransaction();
        changed = true;
    }

    void addToOrder(OrderOnline order, Product product) {
        for (OrderDetail detail : order.getOrderDetailsTemp()) {
            if (detail.getProductId() == product.getId()) {
                detail.setQuantity(detail.getQuantity() + 1);
                return;
            }
        }
        OrderDetail detail = realm.createObject(OrderDetail.class, Util.nextId(realm, OrderDetail.class, "id"));
        detail.setOrderId(order.getId());
        detail.setProductId(product.getId());
        detail.setProductCode(product.getCode());
        detail.setProductName(product.getName());
        detail.setProductUnit(product.getUnit());
        detail.setCategoryId(product.getCategoryId());
        detail.setPrice(InvoiceHelper.getPrice(realm, order.getPriceBookId(), product));
        detail.setSellPrice(detail.getPrice());
        detail.setUnitPrice(product.getBasePrice());
        detail.setOriginPrice(product.getBasePrice());
        detail.setQuantity(1);
        order.getOrderDetailsTemp().add(detail);
    }

    void addToReturn(Return returnOrder, Product product) {
        for (ReturnDetail detail : returnOrder.getReturnDetails()) {
            if (detail.getProductId() == product.getId()) {
                detail.setQuantity(detail.getQuantity() + 1);
                return;
            }
        }
        ReturnDetail detail = realm.createObject(ReturnDetail.class);
        detail.setId(Util.nextId(realm, ReturnDetail.class, "id"));
        detail.setProductId(product.getId());
        detail.setProductCode(product.getCode());
        detail.setProductName(product.getName());
        detail.setPrice(InvoiceHelper.getPrice(realm, returnOrder.getPriceBookId(), product));
        detail.setSellPrice(detail.getPrice());
        detail.setUnitPrice(product.getBasePrice());
        detail.setQuantity(1);
        returnOrder.getReturnDetails().add(detail);
    }

    void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("arg_change_item", changed);
        data.putExtra("arg_item_selected", new long[0]);
        setResult(changed ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    public void onClickCategories() {
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.putExtra("category_id", categoryId);
        startActivityForResult(intent, REQUEST_CATEGORY);
    }

    public void onMultiSelectChanged(boolean checked) {
        adapter.setMultiSelect(checked);
        mViMultiSelect.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    public void onClickAddProduct() {
        startActivityForResult(new Intent(this, AddProductActivity.class), REQUEST_ADD_PRODUCT);
    }

    public void onBackClick() {
        finishWithResult();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    public void onCancelMultiSelect() {
        mCbMultiSelect.setChecked(false);
    }

    public void onDoneMultiSelect() {
        for (long productId : adapter.selectedIds) {
            Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
            if (product != null) add(product);
        }
        finishWithResult();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_CATEGORY) {
            categoryId = data.getLongExtra("category_id", 0);
            mImvCategory.setImageResource(categoryId != 0 ? R.drawable.ic_placeholder_blue : R.drawable.ic_placeholder_grey);
            loadProducts();
        } else if (requestCode == REQUEST_SCAN) {
            String code = ScannerActivity.getScanResult(data);
            Product product = ProductAdapter.findByCode(realm, code);
            if (product != null) {
                add(product);
            } else {
                mEtToolSearch.setText(code);
            }
        } else if (requestCode == REQUEST_ADD_PRODUCT) {
            // the products saved on the form (and on the forms it chained) go into the document
            long[] productIds = data.getLongArrayExtra("arg_add_product_to_invoice");
            for (long productId : productIds != null ? productIds : new long[0]) {
                Product product = realm.where(Product.class).equalTo("id", productId).findFirst();
                if (product != null) add(product);
            }
            loadProducts();
        }
    }

    @Override
    protected void onDestroy() {
        realm.close();
        super.onDestroy();
    }
}
