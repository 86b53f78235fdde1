/*
 * Runs the Android screen that creates a product, edits one, or creates a new product of the same
 * type from an existing one. onCreate reads the intent extras, copies a cached Realm product or
 * starts a blank one, and wires the adapters, text watchers and dialogs. An edit then reloads the
 * product from the server through loadProductDetail, and bindProductToViews fills the form. A save
 * goes from a menu item through validateInput and submitProduct, then through prepareImageParts
 * and uploadImages to sendProductRequest, and onProductSaved writes the server's copy to Realm.
 * After that the screen either returns its result or opens a chained copy of itself, whose result
 * onActivityResult merges before finishing. The product, units, attributes and images lists are
 * shared by reference with the adapters and listeners.
 */
package net.teltaza.kiotviet.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;
import com.google.android.material.snackbar.Snackbar;
import com.theartofdev.edmodo.cropper.CropImage;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.Category;
import net.teltaza.kiotviet.io.model.ImageUpload;
import net.teltaza.kiotviet.io.model.Position;
import net.teltaza.kiotviet.io.model.Privilege;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductAttribute;
import net.teltaza.kiotviet.io.model.ProductCreator;
import net.teltaza.kiotviet.io.model.ProductImage;
import net.teltaza.kiotviet.io.model.ProductPosition;
import net.teltaza.kiotviet.io.model.ProductUnit;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.ui.adapter.AddProductUnitAdapter;
import net.teltaza.kiotviet.ui.adapter.AttributeAdapter;
import net.teltaza.kiotviet.ui.adapter.ProductImageAdapter;
import net.teltaza.kiotviet.ui.widget.DividerItemDecoration;
import net.teltaza.kiotviet.ui.widget.LinearLayoutManager;
import net.teltaza.kiotviet.util.Util;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import unnamed.JsonFilterRegistry;
import unnamed.HttpImageCallback;
import unnamed.SwitchCheckListener;
import unnamed.SessionManager;
import unnamed.UnitRemoveDialogListener;
import unnamed.AttributeRemoveDialogListener;
import unnamed.ImageRemoveDialogListener;
import unnamed.ExitDialogListener;
import unnamed.NotSaleDialogListener;
import unnamed.HtmlUtils;
import unnamed.ApiClientFactory;
import unnamed.BaseApiCallback;
import unnamed.EditTextUtil;
import unnamed.ItemListener;
import unnamed.AttributeItemListener;
import unnamed.AttributeChangeItemListener;
import unnamed.UnitItemListener;
import unnamed.ImageItemListener;
import unnamed.ImageRemoveItemListener;
import unnamed.UnitChangeItemListener;
import unnamed.UploadProgressRunnable;
import unnamed.ResetValidatingRunnable;
import unnamed.NumberTextWatcher;
import unnamed.DecimalInputFilter;

public class AddProductActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    public static final int placeholderCode = 0;
    /**
     * ButterKnife.bind in onCreate fills every annotated view field from the layout id in its
     * annotation, so these fields are null until that call has run.
     */
    @BindView(R.id.root)
    public LinearLayout mLnRoot;
    @BindView(R.id.tool_bar)
    public Toolbar mToolbar;
    @BindView(R.id.etProductName)
    public EditText mEtProductName;
    @BindView(R.id.etProductBarcode)
    public EditText etProductBarcode;
    @BindView(R.id.etProductCode)
    public EditText mEtProductCode;
    @BindView(R.id.ic_product_barcode)
    public ImageView icProductBarcode;
    @BindView(R.id.rv_product_image)
    public RecyclerView mRvProductImage;
    @BindView(R.id.ln_barcode)
    public LinearLayout lnProductBarcode;
    @BindView(R.id.imv_barcode)
    public ImageView mImvBarcode;
    /**
     * The price and cost fields write into product through onTextChangePrice and onTextChangeCost,
     * which also reformat the text as it is typed.
     */
    @BindView(R.id.etProductPrice)
    public EditText mEtProductPrice;
    @BindView(R.id.ic_product_base_price_sale_default)
    public ImageView mIvProductPriceSale;
    @BindView(R.id.etProductCost)
    public EditText mEtProductCost;
    /**
     * validateInput checks the on-hand field only while mLnOnhand is visible, and
     * sendProductRequest reads it unless isImeiManaged is set.
     */
    @BindView(R.id.etProductOnhand)
    public EditText mEtProductOnhand;
    @BindView(R.id.et_onhand_min)
    public EditText mEtOnhandMin;
    @BindView(R.id.et_onhand_max)
    public EditText mEtOnhandMax;
    @BindView(R.id.rv_attribute)
    public RecyclerView mRvListAttribute;
    @BindView(R.id.imv_add_attr)
    public ImageView mImvAddAttr;
    @BindView(R.id.rv_unit)
    public RecyclerView mRvProductUnit;
    @BindView(R.id.etProductUnit)
    public EditText mEtProductBaseUnit;
    @BindView(R.id.imv_add_unit)
    public ImageView mImvAddUnit;
    @BindView(R.id.tvCategory)
    public TextView mTvCategory;
    @BindView(R.id.tvPosition)
    public TextView mTvPosition;
    @BindView(R.id.tv_trademark)
    public TextView mTvTrademark;
    @BindView(R.id.evNote)
    public EditText mEtProductNote;
    @BindView(R.id.ic_remove_base_unit)
    public ImageView mImvRemoveBaseUnit;
    /**
     * The two allow-sale switches mirror each other through onIsAllowSale and onIsAllowSaleVcc;
     * bindProductToViews shows one row or the other depending on whether extra units exist.
     */
    @BindView(R.id.sw_allow_sale)
    public SwitchCompat mSwAllowsSale;
    @BindView(R.id.sw_allow_sale_default)
    public SwitchCompat mSwAllowsSaleDefault;
    @BindView(R.id.sw_batch_managed)
    public SwitchCompat mSwBatchManaged;
    @BindView(R.id.ll_product_onhand)
    public LinearLayout mLnOnhand;
    @BindView(R.id.swipe_refresh_layout)
    public SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.et_order_template)
    public EditText mEtOrderTemplate;
    @BindView(R.id.ll_position)
    public LinearLayout mLnPosition;
    @BindView(R.id.sw_is_reward_point)
    public SwitchCompat mSwRewardPoint;
    @BindView(R.id.sw_imei_managed)
    public SwitchCompat mSwImeiManaged;
    /**
     * validateInput requires a base unit only while this row is visible, so whatever code hides or
     * shows it also decides whether a base unit is mandatory.
     */
    @BindView(R.id.lnBaseUnit)
    public LinearLayout mLnBaseUnit;
    /**
     * Exactly one of these two direct-sale rows is meant to be visible: the first when there are
     * no extra units, the Vcc row once units exist (see bindProductToViews and onAddProductUnit).
     */
    @BindView(R.id.ln_direct_sale)
    public LinearLayout mLnDirectSale;
    @BindView(R.id.ln_add_unit_direct_sale_vcc)
    public LinearLayout mLnDirectSaleVcc;
    /**
     * Built in onCreate with a JSON filter provider; the API callbacks receive it, while the
     * price-book create path and updateImagesFromHttp build separate clients without that filter.
     */
    public Retrofit retrofit;
    /**
     * bindProductToViews clears this flag while it calls setText, so the price and cost watchers
     * return early instead of reformatting or writing back into product during binding.
     */
    public boolean isFormReady = false;
    public Realm realm;
    public AppApi api;
    /**
     * Counts the base unit plus the extra units, so a base unit with two extra units gives 3.
     * onAddProductUnit raises it before checking and lowers it again on each failure path, and
     * validateInput rejects a value above 1 while IMEI management is on.
     */
    public int baseUnitCount = 0;
    // for adapters
    public List<ProductImage> images;
    /**
     * Filled by prepareImageParts with the images whose path contains "http", which are sent by
     * reference instead of being uploaded again.
     */
    public List<ProductImage> uploadedImages;
    /**
     * Multipart parts for the local image files; a non-empty list makes submitProduct upload
     * images before sending the product.
     */
    public List<MultipartBody.Part> imageParts;
    /**
     * These listeners are built in onCreate with this activity and handed to the adapters, which
     * call back into the activity's fields.
     */
    public ItemListener attributeListener;
    public ItemListener attributeChangeListener;
    public ItemListener unitListener;
    public ItemListener imageListener;
    public ItemListener imageRemoveListener;
    public ItemListener unitChangeListener;
    /**
     * Declared with the base adapter type; the code casts them to AttributeAdapter and
     * AddProductUnitAdapter wherever it needs allValid, items, focusUnit or formReady.
     */
    public RecyclerView.Adapter imageAdapter;
    public RecyclerView.Adapter attributeAdapter;
    public RecyclerView.Adapter unitAdapter;
    /**
     * The same list object is handed to AttributeAdapter, so it is replaced only before the
     * adapter is built in onCreate; later code such as loadProductDetail clears and refills it in
     * place so the adapter keeps seeing it.
     */
    public RealmList<ProductAttribute> attributes;
    /**
     * A same-type copy fills this with copies of the source product's attributes, and
     * hasDuplicateAttribute compares the form against them.
     */
    public RealmList<ProductAttribute> cloneAttributes;
    /**
     * Shared with AddProductUnitAdapter and refilled in place; sendProductRequest copies its
     * entries into product's unit list just before sending.
     */
    public List<ProductUnit> units;
    /**
     * Ids of products saved on this screen and on the screens it chains to. Every add checks
     * contains first, so no id appears twice, and the list travels back under
     * arg_add_product_to_invoice.
     */
    public List<Long> invoiceProductIds = new ArrayList<>();
    /**
     * The attribute row that openAttributeEditor sent to ProductAttributesActivity; the 1022
     * result writes the chosen attribute into that row.
     */
    public int attributeIndex;
    public boolean isNewProduct;
    /**
     * Turns on the save-new-type menu item and, together with the create privilege, the save-more
     * item; it is set once attributes exist.
     */
    public boolean showAttributeMenu;
    /**
     * Read from arg_product_is_same_type. In that case onCreate blanks the id, code and barcode,
     * so the save goes through the create path and not the update path.
     */
    public boolean isSameTypeCopy; // tao moi hang hoa cung loai
    public boolean isImeiManaged;
    /**
     * Taken from the product id when a master unit product opens; onBackPressed appends it to a
     * string resource to build the unitIdMap key it looks up.
     */
    public long productIdKey;
    // new product data
    public Product product;
    public Category category;
    /**
     * The selected shelf ids. They come from the intent extra, from loadPositionIds, or from the
     * 1020 selection result, and sendProductRequest turns them into product shelves.
     */
    public long[] positionIds;
    /**
     * Taken from arg_product_type with a default of 2. Types 1 and 3 hide the on-hand, unit and
     * min/max rows, and type 3 also hides positions and skips shelves on save.
     */
    public int productType;
    public long trademarkId;
    /**
     * A detached copy of the cached source product, taken before any edits; for a same-type copy
     * onCreate builds cloneProduct and cloneAttributes from it.
     */
    public Product originalProduct;
    /**
     * Built only when isSameTypeCopy is true; onProductSaved in save mode 3 checks it to decide
     * whether to clear the price-book details.
     */
    public Product cloneProduct;
    /**
     * Both the code watcher and the barcode watcher set this from whichever of the two fields was
     * edited last; validateInput shows the special-character dialog while it is true.
     */
    public boolean hasSpecialCharacter;
    /**
     * validateInput sets this and posts a ResetValidatingRunnable 1500 ms later; the save menu
     * handlers skip validation while it is true, which drops repeated taps in that window.
     */
    public boolean isValidating;
    public ProgressDialog progressDialog;
    /**
     * 1 is plain save, 2 is save then open a blank form, 3 is save then open a same-type copy. It
     * is written by validateInput and read by onProductSaved and by the special-character dialog.
     */
    public int saveMode = 0;
    public int saveAction;
    public int removeUnitPosition;
    public int removeAttributePosition;
    public int removeImagePosition;
    /**
     * The unit row whose view holder receives scan results for request codes 1021 and 1121.
     */
    public int focusedUnitPosition;
    public Privilege privilege;
    /**
     * Set in onCreate for a non-new product with a master unit id; the product is then loaded by
     * that master unit id both at start and on refresh.
     */
    public boolean isMasterUnitProduct;
    /**
     * Created only for master unit products; onBackPressed picks its result code depending on
     * whether this map holds the key for productIdKey.
     */
    public HashMap<String, Long> unitIdMap;
    public MaterialDialog attributeRemoveDialog, unitRemoveDialog, imageRemoveDialog;
    public MaterialDialog duplicateAttributeDialog;
    public MaterialDialog specialCharDialog;
    /**
     * The upload session returned by the first image upload of an edit. uploadImages reuses it
     * instead of uploading the same files again when the product is sent once more.
     */
    public String sessionUpload;
    /**
     * The id of the first product in a chain of same-type copies; onProductSaved passes it on so
     * that each later copy is sent with the same master id.
     */
    public long masterProductId;
    public Call<ImageUpload> imageUploadCall, imageUploadCallAlt;
    public Call<Product> saveCall;
    public MaterialDialog exitDialog, notSaleDialog;
    /**
     * Passed back under get_product_online. onProductSaved sets it when units or shelves were
     * saved, and chained screens return it.
     */
    public boolean productOnline = false;

    /**
     * Builds a separate Retrofit client (false second argument, no JSON filter), sends
     * uploadedImages under the key "ProductImages", and lets HttpImageCallback continue with the
     * saved product and its id.
     */
    public static void updateImagesFromHttp(AddProductActivity addProductActivity, Product product1, long l) {
        Retrofit retrofit = ApiClientFactory.createRetrofit(addProductActivity, false);
        AppApi api = retrofit.create(AppApi.class);
        HashMap<String, List<ProductImage>> map = new HashMap<>();
        map.put("ProductImages", addProductActivity.uploadedImages);
        api.updateImageFromHttp(map).enqueue(new HttpImageCallback(addProductActivity, addProductActivity, retrofit, l, product1));
    }

    /**
     * Stores the server's copy of a saved product in Realm and then routes by saveMode: mode 2
     * opens a blank form, mode 3 opens a same-type copy of product l, and any other mode,
     * including 1, finishes with RESULT_OK.
     */
    public static void onProductSaved(AddProductActivity addProductActivity, long l, Product product1, List list1) {
        // The response can arrive after onDestroy has closed realm; returning here avoids writing
        // to a closed instance and starting activities from a dead screen.
        if (addProductActivity.realm == null || addProductActivity.realm.isClosed()) {
            return;
        }
        if (addProductActivity.progressDialog != null && addProductActivity.progressDialog.isShowing()) {
            addProductActivity.progressDialog.dismiss();
        }
        // insertOrUpdate and the image appends run inside one transaction, so the cache sees
        // either all of these changes or none of them.
        addProductActivity.realm.beginTransaction();
        // The form's units are appended to the response copy before it is stored; having any
        // units, or else any shelves, marks productOnline for the caller.
        if (addProductActivity.product.getProductUnits().size() > 0) {
            product1.getProductUnits().addAll(addProductActivity.product.getProductUnits());
            addProductActivity.productOnline = true;
        }
        if (!addProductActivity.productOnline && addProductActivity.product.getProductShelves().size() > 0) {
            addProductActivity.productOnline = true;
        }
        SessionManager.prepareForSave(product1);
        // Quantities, cost, on-hand and trademark stored in the cache come from the form's product
        // rather than from the response.
        product1.setMaxQuantity(addProductActivity.product.getMaxQuantity());
        product1.setMinQuantity(addProductActivity.product.getMinQuantity());
        product1.setCost(addProductActivity.product.getCost());
        product1.setOnHand(addProductActivity.product.getOnHand());
        product1.setTrademarkId(addProductActivity.product.getTrademarkId());
        product1.setTrademarkName(addProductActivity.product.getTrademarkName());
        // Attribute names are copied from the form by matching attributeId, and the inner loop
        // stops at the first match. For example, a response attribute with id 5 gets the name of
        // the form attribute with id 5.
        for (ProductAttribute productAttribute : product1.getProductAttributes()) {
            for (ProductAttribute productAttribute1 : addProductActivity.product.getProductAttributes()) {
                if (productAttribute.getAttributeId() == productAttribute1.getAttributeId()) {
                    productAttribute.setName(productAttribute1.getName());
                    break;
                }
            }
        }
        // Each listImage entry's path is also added to the plain images list, so the cached
        // product carries both forms of the image data.
        if (product1.getListImage().size() > 0) {
            for (ProductImage productImage : product1.getListImage()) {
                product1.getImages().add(productImage.getImage());
            }
        }
        // Realm's insertOrUpdate replaces any cached product that has the same primary key.
        addProductActivity.realm.insertOrUpdate(product1);
        // Extra images passed in list1 are appended to the managed product found by id l; callers
        // here pass null, which skips this step.
        if (list1 != null) {
            final Realm realm = addProductActivity.realm;
            Product saved_product = realm.where(Product.class).equalTo("id", l).findFirst();
            for (Object o : list1) {
                ProductImage productImage = (ProductImage) o;
                if (saved_product != null) {
                    saved_product.getImages().add(productImage.getImage());
                }
            }
        }
        addProductActivity.realm.commitTransaction();
        // Each saved id enters the invoice list once, even when a save is repeated for the same
        // product.
        if (!addProductActivity.invoiceProductIds.contains(l)) {
            addProductActivity.invoiceProductIds.add(l);
        }
        // Mode 1 only shows this toast; since it matches neither 2 nor 3 below, it then takes the
        // final branch that returns RESULT_OK and finishes.
        if (addProductActivity.saveMode == 1) {
            Toast.makeText(addProductActivity, R.string.msg_create_product_done, Toast.LENGTH_LONG).show();
        }
        // A blank form for the same product type is opened with request code 1023, so its result
        // comes back through onActivityResult, which closes this screen as well.
        if (addProductActivity.saveMode == 2) {
            if (addProductActivity.product.getId() == 0) {
                Toast.makeText(addProductActivity, R.string.msg_create_product_done, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(addProductActivity, R.string.msg_update_product_done, Toast.LENGTH_LONG).show();
            }
            Intent intent = new Intent(addProductActivity, AddProductActivity.class);
            intent.putExtra("arg_product_type", addProductActivity.productType);
            intent.putExtra("arg_parent_activity", "AddProductActivity");
            intent.putExtra("get_product_online", addProductActivity.productOnline);
            // Shelves are refreshed from the product and passed on for every type except 3, for
            // which positions are hidden.
            if (addProductActivity.product.getProductType() != 3) {
                addProductActivity.loadPositionIds();
                intent.putExtra("arg_product_position", addProductActivity.positionIds);
            }
            if (addProductActivity.invoiceProductIds.size() > 0) {
                intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(addProductActivity.invoiceProductIds));
            }
            addProductActivity.startActivityForResult(intent, 1023);
        } else if (addProductActivity.saveMode == 3) {
            if (addProductActivity.product.getId() == 0) {
                Toast.makeText(addProductActivity, R.string.msg_create_product_done, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(addProductActivity, R.string.msg_update_product_done, Toast.LENGTH_LONG).show();
            }
            // The first save in a chain of copies records its own id as the master; later saves
            // keep the earlier value.
            if (addProductActivity.masterProductId == 0) {
                addProductActivity.masterProductId = l;
            }
            Intent intent = new Intent(addProductActivity, AddProductActivity.class);
            // Both branches pass product l; without a cloneProduct the current product's
            // price-book details are cleared first.
            if (addProductActivity.cloneProduct != null) {
                intent.putExtra("arg_product_detail", l);
            } else {
                addProductActivity.product.getListPriceBookDetail().clear();
                intent.putExtra("arg_product_detail", l);
            }
            intent.putExtra("get_product_online", addProductActivity.productOnline);
            intent.putExtra("arg_action_new", false);
            intent.putExtra("arg_product_type", addProductActivity.productType);
            intent.putExtra("arg_product_is_same_type", true);
            intent.putExtra("arg_product_position", addProductActivity.positionIds);
            if (addProductActivity.masterProductId != 0) {
                intent.putExtra("arg_master_product_id", addProductActivity.masterProductId);
            }
            if (addProductActivity.invoiceProductIds.size() > 0) {
                intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(addProductActivity.invoiceProductIds));
            }
            addProductActivity.startActivityForResult(intent, 1023);
        } else {
            // The default route returns RESULT_OK (-1) with productOnline and any invoice ids,
            // then closes the screen.
            Intent intent = new Intent();
            intent.putExtra("get_product_online", addProductActivity.productOnline);
            if (addProductActivity.invoiceProductIds.size() > 0) {
                intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(addProductActivity.invoiceProductIds));
            }
            addProductActivity.setResult(-1, intent);
            addProductActivity.finish();
        }
    }

    /**
     * Returns true when saving must stop and false when it may go on; the menu handlers return at
     * once on true. The checks run in order and stop at the first failure, showing a toast and
     * usually focusing the bad field; saveMode is stored before any check runs.
     */
    public final boolean validateInput(int saveMode) {
        isValidating = true;
        // The delayed runnable is posted even when validation fails, so isValidating stays set for
        // the 1500 ms window in every case.
        new Handler().postDelayed(new ResetValidatingRunnable(this), 1500L);
        this.saveMode = saveMode;

        // An existing product (id not 0) must keep a code. This check runs before the keyboard is
        // hidden and before isValidInput is declared.
        if (this.product.getId() != 0 && EditTextUtil.isEmpty(mEtProductCode)) {
            Toast.makeText(this, R.string.err_input_product_code, Toast.LENGTH_LONG).show();
            return true;
        }

        Util.hideKeyboard(this);
        // Stays false unless every check passes and the attribute adapter reports allValid, so any
        // branch that only shows an error ends in the return true below.
        boolean isValidInput = false;
        if (TextUtils.isEmpty(mEtProductName.getText().toString().trim())) {
            Toast.makeText(this, R.string.err_input_product_name, Toast.LENGTH_LONG).show();
            mEtProductName.requestFocus();
            Util.showKeyboard(this, mEtProductName);
        } else if (TextUtils.isEmpty(mTvCategory.getText().toString().trim())) {
            Toast.makeText(this, R.string.err_input_product_group, Toast.LENGTH_LONG).show();
        } else if (mEtProductPrice.getError() != null) {
            Toast.makeText(this, R.string.err_input_price_invoice_detail, Toast.LENGTH_LONG).show();
            mEtProductPrice.requestFocus();
            Util.showKeyboard(this, mEtProductPrice);
        } else if (mEtProductCost.getError() != null) {
            Toast.makeText(this, R.string.err_input_price_invoice_detail, Toast.LENGTH_LONG).show();
            mEtProductCost.requestFocus();
            Util.showKeyboard(this, mEtProductCost);
        } else if (mEtOnhandMin.getError() != null) {
            mEtOnhandMin.requestFocus();
            Util.showKeyboard(this, mEtOnhandMin);
        } else if (mEtOnhandMax.getError() != null) {
            mEtOnhandMax.requestFocus();
            Util.showKeyboard(this, mEtOnhandMax);
        } else if ((TextUtils.isEmpty(mEtProductOnhand.getText()) ||
                mEtProductOnhand.getText().toString().lastIndexOf(".") == mEtProductOnhand.getText().toString().length() - 1 ||
                mEtProductOnhand.getError() != null) && mLnOnhand.getVisibility() == View.VISIBLE) {
            Toast.makeText(this, R.string.err_input_price_invoice_detail, Toast.LENGTH_LONG).show();
            mEtProductOnhand.setError(getString(R.string.err_input_price_invoice_detail));
            mEtProductOnhand.requestFocus();
            Util.showKeyboard(this, mEtProductOnhand);
        } else if (parseNumber(mEtOnhandMin.getText().toString().trim()) > parseNumber(mEtOnhandMax.getText().toString().trim())) {
            Toast.makeText(this, R.string.title_min_bigger_max, Toast.LENGTH_LONG).show();
            mEtOnhandMin.requestFocus();
            Util.showKeyboard(this, mEtOnhandMin);
        } else {
            // A row whose attribute id, product id and id are all 0 has no attribute chosen yet; a
            // row with an empty value or a typing error is marked to show its key. Valid rows
            // continue, and either failure returns true.
            for (ProductAttribute productAttribute : attributes) {
                if (productAttribute.getAttributeId() == 0 && productAttribute.getProductId() == 0 && productAttribute.getId() == 0) {
                    Toast.makeText(this, R.string.err_input_product_name_attr, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(productAttribute.getValue()) || productAttribute.isErrorTyping()) {
                    Toast.makeText(this, R.string.err_input_product_attr, Toast.LENGTH_LONG).show();
                    AttributeAdapter attributeAdapter = ((AttributeAdapter) this.attributeAdapter);
                    int position = attributes.indexOf(productAttribute);
                    attributeAdapter.items.get(position).setShowKey(true);
                    attributeAdapter.notifyItemChanged(position);
                } else {
                    continue;
                }
                return true;
            }

            // The base unit is required only while its row is visible; otherwise the unit loop
            // below checks the extra units.
            if (mLnBaseUnit.getVisibility() == View.VISIBLE &&
                    TextUtils.isEmpty(mEtProductBaseUnit.getText().toString().trim())) {
                Toast.makeText(this, R.string.err_input_unit_base_product, Toast.LENGTH_LONG).show();
                mEtProductBaseUnit.requestFocus();
                Util.showKeyboard(this, mEtProductBaseUnit);
            } else {
                // Each unit is removed from this copy before being compared with the rest, so
                // every pair is compared once. With units "box","pack","box", the first "box"
                // finds the third one and the screen focuses that later row.
                ArrayList<ProductUnit> unitCopy = new ArrayList<>();
                unitCopy.addAll(units);

                for (ProductUnit productUnit : units) {
                    // Because && binds tighter than ||, this reads as (unit not null and blank) or
                    // a typing error.
                    if ((productUnit.getUnit() != null) && TextUtils.isEmpty(productUnit.getUnit().trim()) || productUnit.isErrorTyping()) {
                        Toast.makeText(this, R.string.err_input_unit_product, Toast.LENGTH_LONG).show();
                        ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(productUnit));
                        return true;
                    }
                    // A conversion value of 0 is rejected together with the adapter's conversion
                    // error flag.
                    if (productUnit.getConversionValue() == 0 ||
                            productUnit.isErrorConversion()) {
                        Toast.makeText(this, R.string.err_input_unit_conversion_product, Toast.LENGTH_LONG).show();
                        ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(productUnit));
                        return true;
                    } else if (productUnit.isErrorPrice()) {
                        Toast.makeText(this, R.string.err_input_unit_price_product_over, Toast.LENGTH_LONG).show();
                        ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(productUnit));
                        return true;
                    } else if (productUnit.getUnit().trim().equals(mEtProductBaseUnit.getText().toString().trim())) {
                        Toast.makeText(this, R.string.err_input_unit_product_ishas, Toast.LENGTH_LONG).show();
                        mEtProductBaseUnit.requestFocus();
                        Util.showKeyboard(this, mEtProductBaseUnit);
                        return true;
                    } else {
                        unitCopy.remove(productUnit);
                        for (ProductUnit unit : unitCopy) {
                            if (productUnit.getUnit().trim().equals(unit.getUnit().trim()) ||
                                    productUnit.getUnit().trim().equals(mEtProductBaseUnit.getText().toString().trim())) {
                                Toast.makeText(this, R.string.err_input_unit_product_ishas, Toast.LENGTH_LONG).show();
                                ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(unit));
                                return true;
                            }
                        }
                    }
                }

                // IMEI-managed products may have only the base unit, so a count above 1 blocks the
                // save.
                if (isImeiManaged && baseUnitCount > 1) {
                    Toast.makeText(this, R.string.err_imei_has_product_unit, Toast.LENGTH_LONG).show();
                } else {
                    // the adapter clears this flag while binding an invalid row
                    ((AttributeAdapter) this.attributeAdapter).allValid = true;
                    this.attributeAdapter.notifyDataSetChanged();
                    isValidInput = ((AttributeAdapter) this.attributeAdapter).allValid;
                }
            }
        }

        if (!isValidInput) {
            return true;
        }

        // A unit code with special characters opens the dialog and stops here; choosing OK in that
        // dialog still submits according to saveMode.
        for (ProductUnit productUnit : units) {
            if (Util.containsSpecialCharacter(productUnit.getCode())) {
                showSpecialCharDialog();
                return true;
            }
        }
        // kiểm tra mã hàng có hợp lệ chưa
        if (this.hasSpecialCharacter) {
            showSpecialCharDialog();
            return true;
        }
        return false;
    }

    /**
     * A product id of 0 means a create, titled by type (3 gets the service title); any other id is
     * titled as an edit.
     */
    public final void updateTitle() {
        if (this.product.getId() == 0) {
            if (this.productType == 3) {
                setTitle(getString(R.string.menu_add_product_service));
            } else {
                setTitle(getString(R.string.menu_add_product));
            }
        } else {
            setTitle(getString(R.string.title_edit_product));
        }
    }

    /**
     * Keeps only the shelf ids that still exist as ProductPosition rows in Realm. For example,
     * shelves 4 and 9, with only 4 cached, give positionIds [4].
     */
    public final void loadPositionIds() {
        ArrayList<Long> selected = new ArrayList<>();
        for (Position position : this.product.getProductShelves()) {
            RealmQuery query = realm.where(ProductPosition.class);
            query.equalTo("id", position.getShelvesId());
            ProductPosition shelf = (ProductPosition) query.findFirst();
            if (shelf != null) {
                selected.add(position.getShelvesId());
            }
        }
        this.positionIds = new long[selected.size()];
        for (int i = 0; i < selected.size(); ++i) {
            this.positionIds[i] = selected.get(i);
        }
    }

    /**
     * Empty text gives 0.0; otherwise commas are removed before parsing, so "1,234.5" gives
     * 1234.5. Other non-numeric text makes Double.parseDouble throw NumberFormatException.
     */
    public final double parseNumber(String string) {
        return TextUtils.isEmpty(string) ? 0.0 : Double.parseDouble(string.trim().replace(",", ""));
    }

    /**
     * Rebuilds both lists from images on every call. The null add-slot is skipped, paths
     * containing "http" are kept as already-uploaded images, and every other path is read as a
     * local file and sent as an "image" form part with type image/jpg.
     */
    public final void prepareImageParts() {
        this.uploadedImages.clear();
        this.imageParts.clear();
        for (int i = 0; i < this.images.size(); ++i) {
            if (this.images.get(i) != null && !this.images.get(i).getImage().contains("http")) {
                File file = new File(this.images.get(i).getImage());
                MediaType mediaType = MediaType.Companion.parse("image/jpg");
                RequestBody requestBody = RequestBody.create(mediaType, file);
                MultipartBody.Part part = MultipartBody.Part.Companion.createFormData("image", file.getName(), requestBody);
                this.imageParts.add(part);
            } else if ((this.images.get(i) != null) && this.images.get(i).getImage().contains("http")) {
                this.uploadedImages.add(this.images.get(i));
            }
        }
    }

    /**
     * Prefers listImage and falls back to the plain image paths, stopping at five. A trailing null
     * is appended when there is room, so three images give four entries and five images give five.
     */
    public final void loadImageList() {
        this.images.clear();
        if (this.product.getListImage().size() > 0) {
            for (ProductImage productImage : this.product.getListImage()) {
                this.images.add(productImage);
                if (this.images.size() == 5) {
                    break;
                }
            }
        } else if (this.product.getImages().size() > 0) {
            for (String s : this.product.getImages()) {
                this.images.add(new ProductImage(s));
                if (this.images.size() == 5) {
                    break;
                }
            }
        }
        if (this.images.size() < 5) {
            this.images.add(null);
        }
        this.imageAdapter.notifyDataSetChanged();
    }

    /**
     * Fetches the product from the server and makes the response the working product. onFinish
     * stops the refresh spinner whether or not the call succeeded.
     */
    public void loadProductDetail(long productId) {
        this.api.getProductDetail(productId).enqueue(new BaseApiCallback(AddProductActivity.this, retrofit) {
            @Override
            public void onFinish() {
                AddProductActivity.this.mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object object, Call call, Response response) {
                Product responseObject = (Product) object;
                // product and originalProduct now point to the same response object, so later
                // edits also change originalProduct.
                AddProductActivity.this.product = responseObject;
                AddProductActivity.this.originalProduct = responseObject;
                AddProductActivity.this.productType = AddProductActivity.this.product.getProductType();
                final Realm realm = AddProductActivity.this.realm;
                RealmQuery query = realm.where(Category.class);
                query.equalTo("id", AddProductActivity.this.product.getCategoryId());
                // The category name comes from the Realm cache; a category id of 0 matches
                // nothing, and the name then falls back to empty.
                query.notEqualTo("id", 0L);
                Category category_cache = (Category) query.findFirst();
                AddProductActivity.this.category = new Category(AddProductActivity.this.product.getCategoryId(),
                        category_cache != null ? category_cache.getName() : "");
                AddProductActivity.this.attributes.clear();
                AddProductActivity.this.attributes.addAll(AddProductActivity.this.product.getProductAttributes());
                AddProductActivity.this.units.clear();
                if (AddProductActivity.this.product.getProductUnits() != null) {
                    if (!TextUtils.isEmpty(AddProductActivity.this.product.getUnit())) {
                        AddProductActivity.this.mLnBaseUnit.setVisibility(View.VISIBLE);
                        // A base unit alone counts as 1, and extra units raise the count to their
                        // number plus one, so two extra units give 3.
                        AddProductActivity.this.baseUnitCount = 1;
                    }
                    for (ProductUnit productUnit : AddProductActivity.this.product.getProductUnits()) {
                        AddProductActivity.this.units.add(new ProductUnit(productUnit));
                    }
                    if (AddProductActivity.this.units.size() > 0) {
                        AddProductActivity.this.baseUnitCount = AddProductActivity.this.units.size() + 1;
                        AddProductActivity.this.mImvRemoveBaseUnit.setImageDrawable(
                                Util.getDrawable(AddProductActivity.this, R.drawable.ic_remove_disable));
                    }
                }
                AddProductActivity.this.loadImageList();
                AddProductActivity.this.bindProductToViews();
                AddProductActivity.this.attributeAdapter.notifyDataSetChanged();
                AddProductActivity.this.unitAdapter.notifyDataSetChanged();
                AddProductActivity.this.setTitle(AddProductActivity.this.getString(R.string.title_edit_product));
                // Pull-to-refresh is turned off once the product has loaded.
                AddProductActivity.this.mRefreshLayout.setEnabled(false);
            }
        });
    }

    /**
     * Copies product into the form, then shows or hides sections by product type, privilege and
     * retailer setting. isFormReady is false while the fields are set and becomes true again only
     * at the end, which also switches the unit adapter to formReady.
     */
    public final void bindProductToViews() {
        this.isFormReady = false;
        // An edit shows the real code and on-hand; a same-type copy starts at on-hand 0 and clears
        // unit ids, codes and barcodes, so the server creates fresh units.
        if (!isSameTypeCopy) {
            this.mEtProductCode.setText(this.product.getCode());
            // A negative on-hand is shown as empty text with an empty hint instead of as a number.
            this.mEtProductOnhand.setText(this.product.getOnHand() >= 0 ? Util.formatNumber(this.product.getOnHand()) : "");
            if (this.product.getOnHand() < 0) {
                this.mEtProductOnhand.setHint("");
            }
        } else {
            mEtProductOnhand.setText(Util.formatFloat(0.0F));
            for (ProductUnit unit : units) {
                unit.setId(0L);
                unit.setCode(null);
                unit.setBarcode(null);
            }
        }

        if (!TextUtils.isEmpty(this.product.getBarcode())) {
            this.etProductBarcode.setText(this.product.getBarcode());
        }

        if (!TextUtils.isEmpty(this.product.getName())) {
            this.mEtProductName.setText(this.product.getName());
        }

        RealmQuery categoryQuery = realm.where(Category.class);
        categoryQuery.equalTo("id", this.product.getCategoryId());
        categoryQuery.notEqualTo("id", 0L);
        Category cache = (Category) categoryQuery.findFirst();

        this.mTvCategory.setText(cache != null ? cache.getName() : "");
        this.mEtProductPrice.setText(Util.formatPrice(this.product.getBasePrice()));
        this.mEtProductCost.setText(Util.formatPrice(this.product.getCost()));
        this.mEtOnhandMin.setText(Util.formatNumber(this.product.getMinQuantity()));
        this.mEtOnhandMax.setText(Util.formatNumber(this.product.getMaxQuantity()));
        this.mSwImeiManaged.setChecked(this.product.getIsLotSerialControl());
        this.mSwBatchManaged.setChecked(this.product.isBatchExpireControl());
        // An existing product that is already IMEI-managed cannot have that switch turned off.
        if (!isNewProduct && !isSameTypeCopy && this.product.getIsLotSerialControl()) {
            this.mSwImeiManaged.setEnabled(false);
        }
        this.mSwAllowsSale.setChecked(this.product.getAllowsSale());
        // Both allow-sale switches start from the same value, so their mirror listeners find
        // nothing to change.
        this.mSwAllowsSaleDefault.setChecked(this.product.getAllowsSale());
        this.mSwRewardPoint.setChecked(this.product.getIsRewardPoint());
        this.mEtProductBaseUnit.setText(this.product.getUnit());
        this.mEtProductNote.setText(
                TextUtils.isEmpty(this.product.getDescription()) ? "" : HtmlUtils.fromHtml(this.product.getDescription()));
        this.mEtOrderTemplate.setText(
                TextUtils.isEmpty(this.product.getOrderTemplate()) ? "" : this.product.getOrderTemplate());
        this.mTvTrademark.setText(!TextUtils.isEmpty(this.product.getTrademarkName()) && this.product
                .getTrademarkId() > 0 ? this.product.getTrademarkName() : "");

        // While the order template is touched, the parent is told not to intercept, so the field
        // scrolls its own text; ACTION_UP gives scrolling back to the parent. Returning false lets
        // the field handle the touch as usual.
        this.mEtOrderTemplate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (view.getId() == R.id.et_order_template) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });
        // Types 3 and 1 drop IMEI, on-hand, units and min/max, and show the plain direct-sale row.
        if (this.productType == 3 || this.productType == 1) {
            findViewById(R.id.ll_product_managed_by_id).setVisibility(View.GONE);
            findViewById(R.id.divider_below_imei).setVisibility(View.GONE);
            findViewById(R.id.l_product_onhand).setVisibility(View.GONE);
            this.mLnBaseUnit.setVisibility(View.GONE);
            findViewById(R.id.v_divider_base_unit).setVisibility(View.GONE);
            findViewById(R.id.ln_add_unit).setVisibility(View.GONE);
            findViewById(R.id.v_divider_add_unit).setVisibility(View.GONE);
            this.mLnDirectSale.setVisibility(View.VISIBLE);
            findViewById(R.id.divider_direct_sale).setVisibility(View.VISIBLE);
            this.mEtProductOnhand.setEnabled(false);
            this.mRvProductUnit.setVisibility(View.GONE);

            findViewById(R.id.l_onhand_min).setVisibility(View.GONE);
            findViewById(R.id.l_onhand_max).setVisibility(View.GONE);
            findViewById(R.id.v_divider_min).setVisibility(View.GONE);
            findViewById(R.id.v_divider_max).setVisibility(View.GONE);
        } else {
            // Other types show the Vcc direct-sale row when extra units exist and the plain row
            // when they do not.
            if ((units.size() > 0)) {
                this.mLnDirectSale.setVisibility(View.GONE);
                findViewById(R.id.divider_direct_sale).setVisibility(View.GONE);
                this.mLnDirectSaleVcc.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_direct_sale_vcc).setVisibility(View.VISIBLE);
            } else {
                this.mLnDirectSale.setVisibility(View.VISIBLE);
                findViewById(R.id.divider_direct_sale).setVisibility(View.VISIBLE);
                this.mLnDirectSaleVcc.setVisibility(View.GONE);
                findViewById(R.id.divider_direct_sale_vcc).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(this.product.getUnit())) {
                this.mLnBaseUnit.setVisibility(View.VISIBLE);
            }

        }
        // The batch row is hidden for types 3 and 1, and for type 2 when the product has formulas.
        if (this.productType == 3 || this.productType == 1 ||
                this.productType == 2 && this.product.getFormulas().size() > 0) {
            this.findViewById(R.id.ll_product_managed_by_batch).setVisibility(View.GONE);
            this.findViewById(R.id.divider_below_batch).setVisibility(View.GONE);
        }
        // From here on each check only hides or disables, so a later rule never shows again what
        // an earlier one hid.
        if (!this.privilege.isStockTakeFinish()) {
            this.mEtProductOnhand.setEnabled(false);
            this.findViewById(R.id.l_product_onhand).setVisibility(View.GONE);
        }
        if (this.product.isBatchExpireControl()) {
            this.findViewById(R.id.l_product_onhand).setVisibility(View.GONE);
        }
        if (this.product.getIsLotSerialControl()) {
            this.mLnOnhand.setVisibility(View.GONE);
        }
        if (this.attributes.size() > 0) {
            this.showAttributeMenu = true;
            this.supportInvalidateOptionsMenu();
        }
        RetailerSettings settings = SessionManager.getRetailerSettings(this.realm);
        if (!this.privilege.isProductCost()) {
            this.findViewById(R.id.l_product_cost).setVisibility(View.GONE);
        }
        if (!settings.getUseImei()) {
            this.findViewById(R.id.ll_product_managed_by_id).setVisibility(View.GONE);
            this.findViewById(R.id.divider_below_imei).setVisibility(View.GONE);
        }
        if (!settings.getUseBatchExpire()) {
            this.findViewById(R.id.ll_product_managed_by_batch).setVisibility(View.GONE);
            this.findViewById(R.id.divider_below_batch).setVisibility(View.GONE);
        }
        // With reward points turned off for the retailer, the product's flag is cleared too, so it
        // is never sent as true.
        if (!settings.getRewardPoint()) {
            this.findViewById(R.id.ll_product_reward_point).setVisibility(View.GONE);
            this.product.setIsRewardPoint(false);
        }
        // With average cost on, the cost field is locked for existing products but stays editable
        // for new products and copies.
        if (settings.getUseAvgCost() && !isNewProduct && !isSameTypeCopy) {
            this.mEtProductCost.setEnabled(false);
        }
        if (!settings.getUseMultiUnit()) {
            this.findViewById(R.id.ln_add_unit).setVisibility(View.GONE);
            this.mLnBaseUnit.setVisibility(View.GONE);
            this.mRvProductUnit.setVisibility(View.GONE);
        }
        if (!this.privilege.isStockTakeCreate()) {
            this.mEtProductOnhand.setEnabled(false);
            this.findViewById(R.id.l_product_onhand).setVisibility(View.GONE);
        }
        if (!settings.getUseVariants()) {
            setAttributeSectionVisibility(View.GONE);
        }

        if (!settings.getUseVariants() && !settings.getUseMultiUnit()) {
            this.findViewById(R.id.v_space_add_unit).setVisibility(View.GONE);
        }

        isFormReady = true;
        ((AddProductUnitAdapter) this.unitAdapter).formReady = true;
    }

    /**
     * Returns true when reformatting must be skipped: the text is longer than one character, has a
     * dot, and the caret is past the dot, so "12.5" with the caret at 4 keeps the decimals the
     * user is typing. Otherwise it is true only when the text already equals the formatted number.
     */
    public final boolean isSameDecimalText(String content, double number,
                                           int selectionStart) {
        if (!TextUtils.isEmpty(content) && content.length() > 1 && content.contains(".")
                && selectionStart > content.indexOf(".")) {
            return true;
        }
        return content.equals(Util.formatNumber(number));
    }

    /**
     * Rejects values above 9.99999995904E11 and text that does not parse once thousand separators
     * are removed. For example, "1000000000000" parses to 1.0E12 and is rejected.
     */
    public final boolean isWithinMaxPrice(Editable editable) {
        boolean isValid = true;
        try {
            double val = Double.parseDouble(Util.removeThousandSeparator(editable.toString()));
            if (val > 9.99999995904E11) {
                isValid = false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            isValid = false;
        } catch (ClassCastException e) {
            e.printStackTrace();
            isValid = false;
        }
        return isValid;
    }

    /**
     * New products and copies upload with a millisecond timestamp string and send the product with
     * the session that the server returns. Edits upload against the product id once and keep the
     * session; if a session already exists, the upload is skipped and the product is sent right
     * away.
     */
    public void uploadImages() {
        this.api = retrofit.create(AppApi.class);
        if (isNewProduct || isSameTypeCopy) {
            imageUploadCall = api.uploadImage(String.valueOf(System.currentTimeMillis()), imageParts);
            imageUploadCall.enqueue(new BaseApiCallback(AddProductActivity.this, retrofit) {
                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Toast.makeText(AddProductActivity.this,
                            R.string.err_msg_invalid_session,
                            Toast.LENGTH_LONG
                    ).show();
                    Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }

                @Override
                public void onSuccess(Object object, Call call, Response response) {
                    ImageUpload imageUpload = (ImageUpload) object;
                    sendProductRequest(imageUpload.getSessionUpload());
                }
            });

            return;
        }
        // Before the first successful upload, sessionUpload is still empty, so the update upload
        // runs.
        if (TextUtils.isEmpty(sessionUpload)) {
            imageUploadCall = api.updateImage(product.getId(), imageParts);
            imageUploadCall.enqueue(new BaseApiCallback(AddProductActivity.this, retrofit) {
                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Toast.makeText(AddProductActivity.this,
                            R.string.err_msg_invalid_session,
                            Toast.LENGTH_LONG
                    ).show();
                    Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }

                @Override
                public void onSuccess(Object object, Call call, Response response) {
                    ImageUpload imageUpload = (ImageUpload) object;
                    sessionUpload = imageUpload.getSessionUpload();
                    sendProductRequest(sessionUpload);
                }
            });
        } else {
            this.sendProductRequest(sessionUpload);
        }
    }

    /**
     * prepareImageParts must run before the size check, because it rebuilds imageParts from
     * images. The progress dialog is shown on the UI thread, and without local images a timestamp
     * string stands in as the upload session.
     */
    public final void submitProduct() {
        prepareImageParts();
        runOnUiThread(new UploadProgressRunnable(this));
        if (imageParts.size() > 0) {
            uploadImages();
        } else {
            sendProductRequest(String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Copies the remaining form state into product, checks unit barcodes, and sends the product: a
     * create for new products and copies, with or without price-book details, or an update for
     * edits. The progress dialog is cancelled on every early return and every failed outcome.
     */
    public final void sendProductRequest(String uploadSession) {
        this.product.setCategoryId(this.category.getId());

        // The attributes list itself is set on the product, not a copy, and the units replace
        // whatever the product held before.
        this.product.setProductAttributes(this.attributes);
        if (this.product.getProductUnits() != null) {
            this.product.getProductUnits().clear();
            if (this.units.size() > 0) {
                this.product.getProductUnits().addAll(this.units);
            }
        }
        this.product.setProductType(productType);
        this.product.setProductFormulaUpdate(this.product.getFormulas());

        // The note is converted to HTML, using the flags overload from API 24 on; an empty note is
        // sent as an empty string.
        String content = "";
        if (!TextUtils.isEmpty(mEtProductNote.getText())) {
            Editable editable = mEtProductNote.getText();

            content = Build.VERSION.SDK_INT >= 24 ? Html.toHtml(editable, 0) :
                    Html.toHtml(editable);
        }
        this.product.setDescription(content);
        this.product.setOrderTemplate(this.mEtOrderTemplate.getText().toString().trim());
        // Realm's in() takes a boxed array, so the ids are boxed first. Shelf ids missing from the
        // Realm cache do not become shelves, and type 3 products send no shelves.
        if (this.product.getProductType() != 3 && this.positionIds != null) {
            Long[] longArray = new Long[this.positionIds.length];
            for (int i = 0; i < longArray.length; ++i) {
                longArray[i] = this.positionIds[i];
            }

            RealmQuery productPositionQuery = realm.where(ProductPosition.class);
            productPositionQuery.in("id", longArray);
            RealmResults<ProductPosition> realmList = productPositionQuery.findAll();
            RealmList<Position> productShelves = new RealmList<>();
            for (ProductPosition productPosition : realmList) {
                productShelves.add(new Position(productPosition.getId(), productPosition.getName()));
            }

            this.product.setProductShelves(productShelves);
        }

        // Any attribute marks the product as having variants; none leaves the flag as it was.
        if (this.product.getProductAttributes().size() > 0) {
            this.product.setHasVariants(true);
        }
        // On-hand comes from the field unless IMEI management is on; min and max are read only
        // while their fields are visible.
        if (!isImeiManaged) {
            this.product.setOnHand(parseNumber(this.mEtProductOnhand.getText().toString().trim()));
        }
        if (this.mEtOnhandMin.getVisibility() == View.VISIBLE) {
            this.product.setMinQuantity(parseNumber(this.mEtOnhandMin.getText().toString().trim()));
        }
        if (this.mEtOnhandMax.getVisibility() == View.VISIBLE) {
            this.product.setMaxQuantity(parseNumber(this.mEtOnhandMax.getText().toString().trim()));
        }

        this.product.setUnit(this.mEtProductBaseUnit.getText().toString().trim());
        if (this.isSameTypeCopy) {
            this.product.setMasterProductId(masterProductId);
        }
        //check trung ma vach don vi tinh con hang
        if (this.product.getProductUnits().size() > 0) {
            RealmList<ProductUnit> productUnitList = this.product.getProductUnits();

            // A unit barcode equal to the product barcode stops the save at once; after that, all
            // unit barcodes are checked against each other through Util.hasDuplicateValues.
            String[] barcodeArr = new String[productUnitList.size()];
            for (int idx = 0; idx < productUnitList.size(); ++idx) {
                barcodeArr[idx] = productUnitList.get(idx).getBarcode();
                if (!TextUtils.isEmpty(this.product.getBarcode())) {
                    if (this.product.getBarcode().equals(productUnitList.get(idx).getBarcode())) {
                        Toast.makeText(this, R.string.err_msg_barcode_duplicate
                                , Toast.LENGTH_LONG).show();
                        this.progressDialog.cancel();
                        return;
                    }
                }

            }
            if (Util.hasDuplicateValues(0, barcodeArr)) {
                Toast.makeText(this, R.string.err_msg_barcode_duplicate
                        , Toast.LENGTH_LONG).show();
                this.progressDialog.cancel();
                return;
            }
        }

        // Creates without price-book details post the bare product; creates with them wrap the
        // product and details in a ProductCreator sent through a separate client without the JSON
        // filter.
        if (isNewProduct || isSameTypeCopy) {
            if ((this.product.getListPriceBookDetail() == null) || (this.product.getListPriceBookDetail().size() == 0)) {
                this.saveCall = api.addProduct(uploadSession, this.product);
                this.saveCall.enqueue(new BaseApiCallback(AddProductActivity.this, retrofit) {
                // Set on a successful response, so onFinish leaves the progress dialog to the save
                // handling instead of cancelling it.
                boolean saved;

                @Override
                public void onFinish() {
                    if (!saved) {
                        progressDialog.cancel();
                    }
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    if (!saved) {
                        progressDialog.cancel();
                    }
                    Toast.makeText(AddProductActivity.this,
                            R.string.err_msg_invalid_session,
                            Toast.LENGTH_LONG
                    ).show();
                    Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }

                @Override
                public void onSuccess(Object object, Call call, Response response) {
                    Product responseObject = (Product) object;
                    if (responseObject != null) {
                        saved = true;
                        // A copy that reuses already-uploaded images moves them onto the new
                        // product id with id 0 and sends them through updateImagesFromHttp;
                        // otherwise the save finishes directly.
                        if (isSameTypeCopy && uploadedImages.size() > 0) {
                            for (ProductImage productImage : uploadedImages) {
                                productImage.setProductId(responseObject.getId());
                                productImage.setId(0L);
                            }
                            updateImagesFromHttp(AddProductActivity.this, responseObject, responseObject.getId());
                        } else {
                            onProductSaved(AddProductActivity.this, responseObject.getId(), responseObject, null);
                        }
                    }
                }
            });
            } else {
                ProductCreator productCreator = new ProductCreator();
                productCreator.setProduct(this.product);
                productCreator.setListPriceBookDetail(this.product.getListPriceBookDetail());
                Retrofit post_retrofit = ApiClientFactory.createRetrofit(this, false);
                AppApi post_api = post_retrofit.create(AppApi.class);
                this.saveCall = post_api.createProduct(uploadSession, productCreator);
                this.saveCall.enqueue(new BaseApiCallback(AddProductActivity.this, post_retrofit) {
                    boolean saved;

                    @Override
                    public void onFinish() {
                        if (!saved) {
                            progressDialog.cancel();
                        }
                    }

                    @Override
                    public void onSessionExpired() {
                        super.onSessionExpired();
                        if (!saved) {
                            progressDialog.cancel();
                        }
                        Toast.makeText(AddProductActivity.this,
                                R.string.err_msg_invalid_session,
                                Toast.LENGTH_LONG
                        ).show();
                        Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                        intent.setFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_TASK
                        );
                        startActivity(intent);
                    }

                    @Override
                    public void onSuccess(Object object, Call call, Response response) {
                        Product responseObject = (Product) object;
                        if (responseObject != null) {
                            saved = true;
                            if (isSameTypeCopy && uploadedImages.size() > 0) {
                                for (ProductImage productImage : uploadedImages) {
                                    productImage.setProductId(responseObject.getId());
                                    productImage.setId(0L);
                                }
                                updateImagesFromHttp(AddProductActivity.this, responseObject, responseObject.getId());
                            } else {
                                onProductSaved(AddProductActivity.this, responseObject.getId(), responseObject, null);
                            }
                        }
                    }
                });
            }

        } else {
            // Updates send the product without an upload session; a failed call shows a connection
            // error and cancels the dialog.
            this.saveCall = api.updateProduct(this.product);
            this.saveCall.enqueue(new BaseApiCallback(AddProductActivity.this, retrofit) {
                @Override
                public void onFinish() {
                    progressDialog.cancel();
                }

                @Override
                public void onSessionExpired() {
                    super.onSessionExpired();
                    progressDialog.cancel();
                    Toast.makeText(AddProductActivity.this,
                            R.string.err_msg_invalid_session,
                            Toast.LENGTH_LONG
                    ).show();
                    Intent intent = new Intent(AddProductActivity.this, LoginActivity.class);
                    intent.setFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK
                    );
                    startActivity(intent);
                }

                @Override
                public void onSuccess(Object object, Call call, Response response) {
                    Product responseObject = (Product) object;
                    if (responseObject != null) {
                        onProductSaved(AddProductActivity.this, responseObject.getId(), responseObject, null);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    Util.showConnectionError(AddProductActivity.this);
                    progressDialog.cancel();
                }
            });
        }
    }

    /**
     * Remembers the row and opens the attribute picker with that row's current attribute id; the
     * result arrives as request code 1022.
     */
    public final void openAttributeEditor(int index) {
        this.attributeIndex = index;
        Intent intent = new Intent(this, ProductAttributesActivity.class);
        intent.putExtra(
                "arg_selected_property",
                this.attributes.get(this.attributeIndex).getAttributeId());
        this.startActivityForResult(intent, 1022);
    }

    /**
     * Shows or hides the add-attribute row, its divider and the attribute list together.
     */
    public final void setAttributeSectionVisibility(int n) {
        findViewById(R.id.ln_add_attributes).setVisibility(n);
        findViewById(R.id.v_divider_add_attr).setVisibility(n);
        mRvListAttribute.setVisibility(n);
    }

    /**
     * A master unit product reloads by getMasterUnitId, as onCreate loads it.
     */
    @Override
    public void onRefresh() {
        // The spinner is started by hand here, so loadProductDetail's onFinish is what stops it.
        mRefreshLayout.setEnabled(true);
        mRefreshLayout.setRefreshing(true);
        if (!isMasterUnitProduct) {
            loadProductDetail(this.product.getId());
        } else {
            loadProductDetail(this.product.getMasterUnitId());
        }
    }

    /**
     * Built once and reused. OK runs the same steps as submitProduct, even when a copy keeps the
     * source's attribute values, and cancel does nothing.
     */
    public final void showDuplicateAttributeDialog() {
        if (duplicateAttributeDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content = getBaseContext().getString(R.string.err_dupplicate_attr);
            builder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
            builder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
            builder.negativeText(R.string.cancel);
            builder.positiveText(R.string.ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog confirmDialog, DialogAction dialogAction) {
                    prepareImageParts();
                    runOnUiThread(new UploadProgressRunnable(AddProductActivity.this));
                    if (imageParts.size() > 0) {
                        uploadImages();
                    } else {
                        sendProductRequest(String.valueOf(System.currentTimeMillis()));
                    }
                }
            });
            duplicateAttributeDialog = new MaterialDialog(builder);
        }
        duplicateAttributeDialog.show();
    }

    /**
     * Built once and reused; its callbacks read saveMode when pressed, so they follow the latest
     * save request.
     */
    public final void showSpecialCharDialog() {
        if (specialCharDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content = getBaseContext().getString(R.string.err_special_char);
            builder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
            builder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
            builder.negativeText(R.string.cancel);
            builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog confirmDialog, DialogAction dialogAction) {
                    // Cancel focuses the product code when it has special characters; otherwise it
                    // focuses each unit whose code has them, leaving focus on the last such unit.
                    if (Util.containsSpecialCharacter(mEtProductCode.getText().toString())) {
                        mEtProductCode.requestFocus();
                        Util.showKeyboard(AddProductActivity.this, mEtProductCode);
                    } else {
                        for (ProductUnit productUnit : units) {
                            if (Util.containsSpecialCharacter(productUnit.getCode())) {
                                ((AddProductUnitAdapter) unitAdapter).focusUnit(units.indexOf(productUnit));
                            }
                        }
                    }
                }
            });
            builder.positiveText(R.string.ok);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog confirmDialog, DialogAction dialogAction) {
                    // OK saves anyway: modes 1 and 3 still ask about duplicate attributes for
                    // copies, while mode 2 submits at once.
                    switch (saveMode) {
                        case 1:
                            if (isSameTypeCopy && hasDuplicateAttribute()) {
                                showDuplicateAttributeDialog();
                            } else {
                                submitProduct();
                            }
                            break;

                        case 2:
                            submitProduct();
                            break;

                        case 3:
                            if (isSameTypeCopy && hasDuplicateAttribute()) {
                                showDuplicateAttributeDialog();
                            } else {
                                submitProduct();
                            }
                            break;
                    }
                }
            });
            specialCharDialog = new MaterialDialog(builder);
        }
        specialCharDialog.show();
    }

    /**
     * Returns true when any form attribute has the same attribute id and value as a source
     * attribute; for example, a source color=red and a form color=red give true. An empty
     * cloneAttributes list gives false.
     */
    public final boolean hasDuplicateAttribute() {
        for (ProductAttribute attributeClone : cloneAttributes) {
            for (ProductAttribute attribute : attributes) {
                if (attribute.getAttributeId() == attributeClone.getAttributeId()
                        && attributeClone.getValue().equals(attribute.getValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Successful results are handled by request code here; result 204 for request 203 shows
        // the crop error; request 1023 is handled last whatever its result code.
        if (resultCode == Activity.RESULT_OK && requestCode != 1023) {
            switch (requestCode) {
                // A picked image goes straight to the crop screen.
                case 200:
                    CropPhotoActivity.start(this, CropImage.getPickImageResultUri(this, data));
                    break;
                case 1021:
                case 1121:
                    if (data != null) {
                        String scanned = ScannerActivity.getScanResult(data);
                        // The scan goes to the focused unit row's holder; the holder is null when
                        // that row is not laid out, and the scan is then dropped.
                        RecyclerView.ViewHolder holder = this.mRvProductUnit.findViewHolderForAdapterPosition(focusedUnitPosition);
                        if (holder instanceof AddProductUnitAdapter.UnitHolder) {
                            if (requestCode == 1021) {
                                ((AddProductUnitAdapter.UnitHolder) holder).onScanCode(scanned);
                            } else {
                                ((AddProductUnitAdapter.UnitHolder) holder).onScanBarcode(scanned);
                            }
                        }
                    }
                    break;
                // The cropped image goes in front of the last entry, the add-slot. With four
                // images plus the slot, the list reaches six, and removing the last entry drops
                // the slot, leaving five images. With two images, it notifies an insert at index
                // 2.
                case 6989: {
                    String path = data.getStringExtra("PATH");
                    ProductImage productImage = new ProductImage();
                    productImage.setImage(path);
                    // Add to end. If showing add image button, that will be the last item
                    this.images.add(this.images.size() - 1, productImage);
                    // Check size, if more than 5, remove on end. Don't show add image button
                    if (this.images.size() > 5) {
                        this.images.remove(this.images.size() - 1);
                        this.imageAdapter.notifyDataSetChanged();
                    } else {
                        this.imageAdapter.notifyItemInserted(this.images.size() - 2);
                    }
                    break;
                }
                // The category picker returns both id and name, and a missing id falls back to 0.
                case 1014:
                    this.category = new Category(data.getLongExtra("category_id", 0L),
                            data.getStringExtra("category_name"));
                    this.mTvCategory.setText(this.category.getName());
                    break;
                // The scanned code fills the product code field, with the caret placed at most 50
                // characters in.
                case 1015:
                    if (data != null) {
                        String code = ScannerActivity.getScanResult(data);
                        this.mEtProductCode.setText(code);
                        this.mEtProductCode.setSelection(Math.min(code.length(), 50));
                    }
                    break;
                case 1024:
                    if (data.hasExtra("arg_trademark_id")) {
                        trademarkId = data.getLongExtra("arg_trademark_id", 0L);
                        this.product.setTrademarkId(trademarkId);
                    }
                    if (data.hasExtra("arg_trademark_name")) {
                        String trademarkName = data.getStringExtra("arg_trademark_name");
                        if (!TextUtils.isEmpty(trademarkName)) {
                            this.mTvTrademark.setText(trademarkName);
                            this.product.setTrademarkName(trademarkName);
                        }
                    }
                    break;
                // The scanned barcode fills the barcode field, with the caret placed at most 13
                // characters in.
                case 1025:
                    if (data != null) {
                        String barcode = ScannerActivity.getScanResult(data);
                        this.etProductBarcode.setText(barcode);
                        this.etProductBarcode.setSelection(Math.min(barcode.length(), 13));
                    }
                    break;
                case 1019:
                    if (data.hasExtra("arg_product_list_price_book")) {
                        this.product.setListPriceBookDetail(data.getParcelableArrayListExtra("arg_product_list_price_book"));
                    }
                    break;
                // A result without selected ids clears the positions.
                case 1020:
                    if (data.hasExtra("arg_selected_ids")) {
                        this.positionIds = data.getLongArrayExtra("arg_selected_ids");
                    } else {
                        this.positionIds = new long[0];
                    }
                    break;
                // An attribute already used by any row, including the row being edited, is
                // rejected; otherwise it is written into the remembered row. Choosing the first
                // attribute turns on the attribute menu items.
                case 1022: {
                    long attributeId = data.getLongExtra("arg_selected_property", 0L);
                    boolean hasAttribute = false;
                    for (ProductAttribute attribute : this.attributes) {
                        if (attribute.getAttributeId() == attributeId) {
                            hasAttribute = true;
                        }
                    }
                    if (hasAttribute) {
                        Toast.makeText(this, R.string.err_choose_attr, Toast.LENGTH_LONG).show();
                    } else {
                        this.attributes.get(this.attributeIndex).setProductId(this.product.getId());
                        this.attributes.get(this.attributeIndex).setAttributeId(attributeId);
                        this.attributes.get(this.attributeIndex).setName(data.getStringExtra("arg_selected_property_name"));
                        this.attributes.get(this.attributeIndex).setShowKey(true);
                        this.attributeAdapter.notifyItemChanged(this.attributeIndex);
                        if (this.attributes.size() == 1 && this.attributes.get(0).getAttributeId() != 0) {
                            this.showAttributeMenu = true;
                            this.supportInvalidateOptionsMenu();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (resultCode == 204) {
            if (requestCode == 203) {
                Toast.makeText(this, CropImage.getActivityResult(data).getError().getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1023) {
            // Whatever the chained screen returns, its invoice ids are merged into this screen's
            // list, and this screen then finishes with RESULT_OK so the whole chain closes.
            if (data.hasExtra("arg_add_product_to_invoice")) {
                long[] ids = data.getLongArrayExtra("arg_add_product_to_invoice");
                for (long productId : ids) {
                    if (!invoiceProductIds.contains(productId)) {
                        invoiceProductIds.add(productId);
                    }
                }
            }
            // A missing flag in the chained result counts as false, replacing this screen's own
            // value.
            productOnline = data.getBooleanExtra("get_product_online", false);
            Intent intent = new Intent();
            intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
            intent.putExtra("get_product_online", productOnline);
            setResult(-1, intent);
            finish();
        }
    }

    /**
     * Adds an attribute row only when every existing row has an attribute and a value; with no
     * rows it adds one at once. The new row's picker opens right away, and hasVariants is set even
     * when the add is refused.
     */
    @OnClick(R.id.ln_add_attributes)
    public void onAddAttribute() {
        this.product.setHasVariants(true);

        boolean enableAddNew = true, isAttributeValid = true;

        if (attributes.size() > 0) {
            for (ProductAttribute attribute : this.attributes) {
                // An all-zero row has no attribute chosen yet; that error takes precedence over
                // the empty-value message.
                if (attribute.getAttributeId() == 0 && attribute.getProductId() == 0 && attribute.getId() == 0) {
                    isAttributeValid = false;
                }

                if (TextUtils.isEmpty(attribute.getValue())) {
                    enableAddNew = false;
                    break;
                }
            }
        }

        if (isAttributeValid && enableAddNew) {
            attributes.add(new ProductAttribute(true));
            this.attributeAdapter.notifyDataSetChanged();
            findViewById(R.id.nested_scr).clearFocus();
            this.openAttributeEditor(this.attributes.size() - 1);
        } else {
            if (!isAttributeValid) {
                Snackbar.make((findViewById(R.id.root)),
                        R.string.err_input_product_name_attr,
                        Snackbar.LENGTH_LONG).show();
            } else {
                Snackbar.make((findViewById(R.id.root)),
                        R.string.err_input_product_attr,
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Three cases. On the first tap with no base unit, the base unit row is revealed. With a base
     * unit filled in, the existing units are checked and a new unit is appended. Otherwise a
     * snackbar asks for the base unit. The count is raised first and lowered again on every
     * refused path.
     */
    @OnClick(R.id.ln_add_unit)
    public void onAddProductUnit() {
        baseUnitCount++;
        if (baseUnitCount == 1 && TextUtils.isEmpty(mEtProductBaseUnit.getText())) {
            this.mLnBaseUnit.setVisibility(View.VISIBLE);
            this.mEtProductBaseUnit.requestFocus();
            this.mLnDirectSaleVcc.setVisibility(View.GONE);
            findViewById(R.id.divider_direct_sale_vcc).setVisibility(View.GONE);
            Util.showKeyboard(AddProductActivity.this, mEtProductBaseUnit);
        } else if (!TextUtils.isEmpty(mEtProductBaseUnit.getText())) {
            findViewById(R.id.v_divider_unit).setVisibility(View.VISIBLE);
            mLnBaseUnit.setVisibility(View.VISIBLE);
            this.mImvRemoveBaseUnit.setEnabled(false);
            this.mImvRemoveBaseUnit.setImageDrawable(Util.getDrawable(this, R.drawable.ic_remove_disable));
            boolean isValid = true;
            if (this.units.size() > 0) {
                for (ProductUnit unit : this.units) {
                    // Each existing unit records the current price field as its old price before
                    // it is checked; the first invalid unit stops the loop and is focused.
                    unit.setPriceOld(Double.parseDouble(Util.removeThousandSeparator(mEtProductPrice.getText().toString())));
                    if (!TextUtils.isEmpty(unit.getUnit())) {
                        if (unit.getConversionValue() == 0 ||
                                unit.isErrorConversion()) {
                            Toast.makeText(this, R.string.err_input_unit_conversion_product, Toast.LENGTH_LONG).show();
                            isValid = false;
                            baseUnitCount--;
                            ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(unit));
                            break;
                        } else if (unit.isErrorPrice()) {
                            isValid = false;
                            baseUnitCount--;
                            Toast.makeText(this, R.string.err_input_unit_price_product, Toast.LENGTH_LONG).show();
                            ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(unit));
                            break;
                        }
                    } else {
                        isValid = false;
                        baseUnitCount--;
                        Toast.makeText(this, R.string.err_input_unit_product, Toast.LENGTH_LONG).show();
                        ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(unit));
                        break;
                    }
                }
            }
            if (isValid) {
                // The new unit starts from the base price, takes the current time in milliseconds
                // as its id, and has its conversion and price error flags set, so validateInput
                // rejects it until those flags are cleared.
                ProductUnit unit = new ProductUnit(this.product.getBasePrice(), true);
                unit.setId(System.currentTimeMillis());
                unit.setAddNew(true);
                unit.setErrorConversion(true);
                unit.setErrorPrice(true);
                unit.setAllowsSale(this.product.getAllowsSale());
                this.units.add(unit);
                this.unitAdapter.notifyItemInserted(this.units.size() - 1);
                mEtProductBaseUnit.clearFocus();
                Util.hideKeyboard(this);
                ((AddProductUnitAdapter) this.unitAdapter).focusUnit(units.indexOf(unit));
                // Once a unit exists, the plain direct-sale row gives way to the Vcc row.
                if (mLnDirectSale.getVisibility() == View.VISIBLE) {
                    this.mLnDirectSale.setVisibility(View.GONE);
                    findViewById(R.id.divider_direct_sale).setVisibility(View.GONE);
                    this.mLnDirectSaleVcc.setVisibility(View.VISIBLE);
                    findViewById(R.id.divider_direct_sale_vcc).setVisibility(View.VISIBLE);
                }
            }
        } else {
            findViewById(R.id.v_divider_unit).setVisibility(View.GONE);
            mEtProductBaseUnit.requestFocus();
            Util.showKeyboard(AddProductActivity.this, mEtProductBaseUnit);
            Snackbar.make((findViewById(R.id.root)),
                    R.string.err_input_unit_base_product,
                    Snackbar.LENGTH_LONG).show();
            baseUnitCount--;
        }
        // With IMEI management on, the add-unit row, on-hand row and unit list are hidden,
        // whichever branch ran.
        if (isImeiManaged) {
            findViewById(R.id.ln_add_unit).setVisibility(View.GONE);
            this.mLnOnhand.setVisibility(View.GONE);
            this.mRvProductUnit.setVisibility(View.GONE);
        }
    }

    /**
     * Every result carries productOnline and any invoice ids. New products return OK, unsaved
     * non-new forms return CANCELED, and master unit products return CANCELED with PRODUCT_ID when
     * unitIdMap holds their key and OK otherwise.
     */
    @Override
    public void onBackPressed() {
        Util.hideKeyboard(this);
        if (isNewProduct) {
            Intent intent = new Intent();
            intent.putExtra("get_product_online", productOnline);
            if (invoiceProductIds.size() > 0) {
                intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
            }
            setResult(Activity.RESULT_OK, intent);
        } else if (this.product.getId() == 0) {
            Intent intent = new Intent();
            intent.putExtra("get_product_online", productOnline);
            if (invoiceProductIds.size() > 0) {
                intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
            }
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            if (isMasterUnitProduct) {
                if (this.unitIdMap.get(getString(R.string.hashmap_unit) + productIdKey) != null) {
                    Intent intent = new Intent();
                    intent.putExtra("PRODUCT_ID", this.product.getId());
                    intent.putExtra("get_product_online", productOnline);
                    if (invoiceProductIds.size() > 0) {
                        intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
                    }
                    setResult(Activity.RESULT_CANCELED, intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("get_product_online", productOnline);
                    if (invoiceProductIds.size() > 0) {
                        intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
                    }
                    setResult(Activity.RESULT_OK, intent);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("get_product_online", productOnline);
                if (invoiceProductIds.size() > 0) {
                    intent.putExtra("arg_add_product_to_invoice", Util.toLongArray(invoiceProductIds));
                }
                setResult(Activity.RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }

    /**
     * The error appears only while the base unit field is focused and empty, so clearing it from
     * code leaves no error.
     */
    @OnTextChanged(R.id.etProductUnit)
    public void onChangeBaseUnit(Editable editable) {
        if (TextUtils.isEmpty(editable.toString()) && mEtProductBaseUnit.isFocused()) {
            mEtProductBaseUnit.setError(getString(R.string.err_input_price_invoice_detail));
        } else {
            mEtProductBaseUnit.setError(null);
        }
    }

    /**
     * Without the camera permission on API 23 and later, it asks for permission (request 101),
     * first through a rationale dialog when the system asks for one. With permission, it opens the
     * image picker, whose result becomes the crop step.
     */
    public void onClickAddImage(View view) {
        if (Build.VERSION.SDK_INT >= 23
                && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog dialog = new AlertDialog.Builder(this).create();
                dialog.setTitle(R.string.msg_title_request_permission_camera);
                dialog.setMessage(this.getString(R.string.msg_request_permission_camera));
                dialog.setCancelable(false);
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                        this.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                // Cancel sets this activity's result to CANCELED but does not
                                // finish the screen.
                                setResult(Activity.RESULT_CANCELED);
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        this.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface,
                                                int which) {
                                ActivityCompat.requestPermissions(
                                        AddProductActivity.this,
                                        new String[]{Manifest
                                                .permission.CAMERA},
                                        101);
                            }
                        });
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        101);
            }
        } else {
            CropImage.startPickImageActivity(AddProductActivity.this);
        }
    }

    /**
     * Saved products are identified by id; unsaved ones pass their in-memory price-book list. The
     * result returns as request 1019.
     */
    @OnClick(R.id.ic_product_base_price_sale_default)
    public void onClickProductPrice() {
        Intent intent = new Intent(this, ProductPriceSaleActivity.class);
        if (!isNewProduct && this.product.getId() != 0) {
            intent.putExtra("arg_product_id", this.product.getId());
        } else if (this.product.getListPriceBookDetail() != null && this.product.getListPriceBookDetail().size() > 0) {
            intent.putParcelableArrayListExtra("arg_product_list_price_book", (ArrayList<? extends Parcelable>) this.product.getListPriceBookDetail());
        }
        this.startActivityForResult(intent, 1019);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        ButterKnife.bind(this);
        this.setSupportActionBar(this.mToolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);

        // The field names are registered under "ToppingFilter", the filtered client is stored as
        // the shared API service, and this.api is read from it, so API calls made here use the
        // filter.
        SimpleFilterProvider simpleFilterProvider = new SimpleFilterProvider();
        List<String> filters = new ArrayList<String>();

        filters.add("Id");
        filters.add("ToppingId");
        filters.add("Product");
        filters.add("Topping");

        JsonFilterRegistry.addFilter(filters, simpleFilterProvider, "ToppingFilter");
        retrofit = ApiClientFactory.createRetrofitWithFilter(this, true, simpleFilterProvider);
        ApiClientFactory.apiService = Util.createApiService(retrofit);
        this.api = ApiClientFactory.getApiService();
        this.realm = Realm.getDefaultInstance();

        this.mTvCategory.setCompoundDrawablesWithIntrinsicBounds(null, null,
                Util.getDrawable(this, R.drawable.ic_next_click), null);
        this.mTvPosition.setCompoundDrawablesWithIntrinsicBounds(null, null,
                Util.getDrawable(this, R.drawable.ic_next_click), null);
        this.mTvTrademark.setCompoundDrawablesWithIntrinsicBounds(null, null,
                Util.getDrawable(this, R.drawable.ic_next_click), null);
        this.mImvBarcode.setImageDrawable(Util.getDrawable(this, R.drawable.ic_barcode));
        this.icProductBarcode.setImageDrawable(Util.getDrawable(this, R.drawable.ic_barcode));
        this.mImvAddAttr.setImageDrawable(Util.getDrawable(this, R.drawable.ic_add_circle_outline_24dp));
        this.mImvAddUnit.setImageDrawable(Util.getDrawable(this, R.drawable.ic_add_circle_outline_24dp));

        // The product type defaults to 2 when the extra is missing.
        this.productType = this.getIntent().getIntExtra("arg_product_type", 2);
        // The source product is copied. For a same-type copy its id, code and barcode are blanked
        // so that saving creates a new product; originalProduct is a second copy with the same
        // fields blanked. An edit keeps the id, by which the product is loaded.
        if (this.getIntent().hasExtra("arg_product_detail")) {
            long productId = getIntent().getLongExtra("arg_product_detail", 0L);
            RealmQuery productQuery = realm.where(Product.class);
            Product cache = (Product) productQuery.equalTo("id", productId).findFirst();
            // When the id is not cached, product stays null; later steps for non-new launches read
            // product and depend on this lookup having found it.
            if (cache != null) {
                // just copy all properties from chosen product
                this.product = this.realm.copyFromRealm(cache);
                this.originalProduct = this.realm.copyFromRealm(cache);
                if (getIntent().getBooleanExtra("arg_product_is_same_type", false)) {
                    this.product.setId(0L);
                    this.product.setCode("");
                    this.product.setBarcode("");
                    this.originalProduct.setId(0L);
                    this.originalProduct.setCode("");
                    this.originalProduct.setBarcode("");
                }

                this.trademarkId = this.product.getTrademarkId();
            }

        }
        // Invoice ids from earlier screens in the chain are carried forward without duplicates.
        if (getIntent().hasExtra("arg_add_product_to_invoice")) {
            long[] ids = getIntent().getLongArrayExtra("arg_add_product_to_invoice");
            for (long productId : ids) {
                if (!invoiceProductIds.contains(productId)) {
                    invoiceProductIds.add(productId);
                }
            }
        }

        // The new-product flag defaults to true, so a launch without arg_action_new opens a blank
        // form even if a product was copied above.
        this.isNewProduct = this.getIntent().getBooleanExtra("arg_action_new", true);
        this.isSameTypeCopy = this.getIntent().getBooleanExtra("arg_product_is_same_type", false);
        this.productOnline = this.getIntent().getBooleanExtra("get_product_online", false);
        // cloneProduct is rebuilt field by field from originalProduct, so a same-type launch
        // depends on the cached product found above.
        if (this.isSameTypeCopy) {
            cloneProduct = new Product();
            cloneProduct.setUnit(originalProduct.getUnit());

            List<ProductUnit> cloneUnit = new ArrayList<>();
            for (ProductUnit productUnit : originalProduct.getProductUnits()) {
                cloneUnit.add(new ProductUnit(productUnit));
            }

            cloneProduct.getProductUnits().addAll(cloneUnit);
            RealmList<ProductAttribute> cloneAttribute = new RealmList<>();
            cloneAttribute.addAll(originalProduct.getProductAttributes());
            cloneProduct.setProductAttributes(cloneAttribute);

            if (originalProduct.getProductType() != 3) {
                RealmList<Position> cloneProductShelf = new RealmList<>();
                cloneProductShelf.addAll(originalProduct.getProductShelves());
                cloneProduct.setProductShelves(cloneProductShelf);
            }

            cloneProduct.setName(originalProduct.getName());
            cloneProduct.setCategoryId(originalProduct.getCategoryId());
            cloneProduct.setAllowsSale(originalProduct.getAllowsSale());
            cloneProduct.setConversionValue(originalProduct.getConversionValue());
            cloneProduct.setCost(originalProduct.getCost());
            cloneProduct.setOnHand(originalProduct.getOnHand());

            ArrayList<ProductImage> cloneImage = new ArrayList<>();
            cloneImage.addAll(originalProduct.getListImage());
            cloneProduct.setListImage(cloneImage);

            cloneProduct.setIsActive(originalProduct.getIsActive());
            cloneProduct.setIsLotSerialControl(originalProduct.getIsLotSerialControl());
            cloneProduct.setIsRewardPoint(originalProduct.getIsRewardPoint());
            cloneProduct.setDescription(originalProduct.getDescription());
            cloneProduct.setMasterProductId(originalProduct.getMasterProductId());
            cloneProduct.setProductType(originalProduct.getProductType());
            cloneProduct.setReserved(originalProduct.getReserved());
            cloneProduct.setBasePrice(originalProduct.getBasePrice());
            cloneProduct.setHasVariants(originalProduct.getHasVariants());
            cloneProduct.setMaxQuantity(originalProduct.getMaxQuantity());
            cloneProduct.setMinQuantity(originalProduct.getMinQuantity());
            cloneProduct.setOrderTemplate(originalProduct.getOrderTemplate());
            cloneProduct.setBatchExpireControl(originalProduct.isBatchExpireControl());
            cloneProduct.setTrademarkId(originalProduct.getTrademarkId());
            cloneProduct.setTrademarkName(originalProduct.getTrademarkName());
        }

        // A non-new product with a master unit id is loaded and refreshed by that id; productIdKey
        // keeps its own id.
        if (!this.isNewProduct && this.product.getMasterUnitId() != 0) {
            this.isMasterUnitProduct = true;
            this.productIdKey = this.product.getId();
            this.unitIdMap = new HashMap<>();
        }

        this.privilege = SessionManager.getPrivilege(this.realm);
        this.attributeListener = new AttributeItemListener(this);
        this.attributeChangeListener = new AttributeChangeItemListener(this);
        this.unitListener = new UnitItemListener(this);
        this.imageListener = new ImageItemListener(this);
        this.imageRemoveListener = new ImageRemoveItemListener(this);
        this.unitChangeListener = new UnitChangeItemListener(this);
        // images starts with the null add-slot, so the adapter shows the add button before any
        // image exists.
        this.images = new ArrayList<>();
        this.uploadedImages = new ArrayList<>();
        this.images.add(null);
        this.imageParts = new ArrayList<>();
        this.units = new ArrayList<>();
        this.attributes = new RealmList<>();
        this.cloneAttributes = new RealmList<>();
        this.imageAdapter = new ProductImageAdapter(this, this.images, this.imageListener,
                this.imageRemoveListener);
        LinearLayoutManager imageLayoutManager = new LinearLayoutManager(this, 0, false);
        this.mRvProductImage.setAdapter(imageAdapter);
        this.mRvProductImage.setLayoutManager(imageLayoutManager);
        this.mRvProductImage.setNestedScrollingEnabled(false);

        // Positions from the intent win; otherwise they come from the copied product's shelves.
        if (this.getIntent().hasExtra("arg_product_position")) {
            this.positionIds = this.getIntent().getLongArrayExtra("arg_product_position");
        } else if (this.product != null) {
            loadPositionIds();
        }

        // A new product starts allowed for sale, with reward points for every type but 3 and no
        // IMEI. Non-service types get min 0 and max 999999999.
        if (this.isNewProduct) {
            this.product = new Product();
            this.product.setAllowsSale(true);
            this.product.setIsRewardPoint(this.productType != 3);
            this.product.setIsLotSerialControl(false);
            this.category = new Category();
            this.attributes = new RealmList<>();
            this.units = new ArrayList<>();
            if (this.productType != 3) {
                setTitle(getString(R.string.menu_add_product));
                this.product.setMinQuantity(0.0);
                this.product.setMaxQuantity(parseNumber("999999999"));
            } else {
                setTitle(getString(R.string.menu_add_product_service));
            }
        } else if (!this.isMasterUnitProduct) {
            RealmQuery categoryQuery = realm.where(Category.class);
            categoryQuery.equalTo("id", this.product.getCategoryId());
            categoryQuery.notEqualTo("id", 0L);
            Category cache = (Category) categoryQuery.findFirst();
            this.category = new Category(this.product.getCategoryId(),
                    cache != null ? cache.getName() : "");
            this.attributes = this.product.getProductAttributes();
            if (this.product.getProductUnits() != null) {
                // A live Realm list is copied out with copyFromRealm, so edits to units do not
                // touch the cache; an unmanaged list is copied unit by unit.
                if (this.product.getProductUnits().isManaged() &&
                        this.product.getProductUnits().isValid()) {
                    this.units = this.realm.copyFromRealm(this.product.getProductUnits());
                } else {
                    for (ProductUnit productUnit : this.product.getProductUnits()) {
                        this.units.add(new ProductUnit(productUnit));
                    }
                }
                // baseUnitCount counts the base unit plus the extra units, as in loadProductDetail.
                this.baseUnitCount = this.units.size() > 0 ? this.units.size() + 1 : 0;
                if (this.baseUnitCount > 0) {
                    findViewById(R.id.v_divider_unit).setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(this.product.getUnit())) {
                    this.mLnBaseUnit.setVisibility(View.VISIBLE);
                }
            }

            if (this.product.getId() == 0) {
                if (this.productType != 3) {
                    setTitle(getString(R.string.menu_add_product));
                } else {
                    setTitle(getString(R.string.menu_add_product_service));
                }
            } else {
                setTitle(getString(R.string.title_edit_product));
            }
            updateTitle();
            loadImageList();
        }
        if (this.productType == 3) {
            mLnPosition.setVisibility(View.GONE);
        }
        if (!SessionManager.getRetailerSettings(this.realm).isUseBarCode()) {
            this.lnProductBarcode.setVisibility(View.GONE);
        }
        // The adapter must be built after attributes is reassigned above, or it would hold the old
        // list.
        this.attributeAdapter = new AttributeAdapter(this, this.attributes,
                this.attributeListener, this.attributeChangeListener, this.isSameTypeCopy);
        // Copies hide the add-attribute row and keep a snapshot of the source attributes. The
        // master id comes from the product when it has one, or else from the extra.
        if (this.isSameTypeCopy) {
            updateTitle();
            findViewById(R.id.ln_add_attributes).setVisibility(View.GONE);
            if (originalProduct != null) {
                for (ProductAttribute cloneAttributeValue : originalProduct.getProductAttributes()) {
                    cloneAttributes.add(new ProductAttribute(cloneAttributeValue.getName(), cloneAttributeValue
                            .getValue(), cloneAttributeValue.getAttributeId()));
                }
            }

            if (product.getMasterProductId() == 0) {
                masterProductId = getIntent().getLongExtra("arg_master_product_id", 0L);
            } else {
                masterProductId = product.getMasterProductId();
            }
        }
        LinearLayoutManager attributeLayoutManager = new LinearLayoutManager(this, 1, false);
        this.mRvListAttribute.setLayoutManager(attributeLayoutManager);
        this.mRvListAttribute.setAdapter(this.attributeAdapter);
        this.mRvListAttribute.setNestedScrollingEnabled(false);
        boolean isUseBarcode = SessionManager.getRetailerSettings(realm).isUseBarCode();
        // The unit adapter receives isFormReady while it is still false; bindProductToViews sets
        // formReady on the adapter once binding ends.
        this.unitAdapter = new AddProductUnitAdapter(this, this.units, this.unitListener,
                this.unitChangeListener, this.isFormReady, isUseBarcode);
        LinearLayoutManager unitLayoutManager = new LinearLayoutManager(this, 1, false);
        this.mRvProductUnit.setLayoutManager(unitLayoutManager);
        this.mRvProductUnit.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.item_divider_simple)));
        this.mRvProductUnit.setAdapter(this.unitAdapter);
        this.mRvProductUnit.setNestedScrollingEnabled(false);
        // Only the on-hand watcher sets isDecimal; min and max use the watcher's default.
        NumberTextWatcher textWatcher = new NumberTextWatcher(this, mEtProductOnhand);
        textWatcher.isDecimal = true;
        this.mEtProductOnhand.addTextChangedListener(textWatcher);
        this.mEtOnhandMin.addTextChangedListener(new NumberTextWatcher(this, this.mEtOnhandMin));
        this.mEtOnhandMax.addTextChangedListener(new NumberTextWatcher(this, this.mEtOnhandMax));
        // The confirm dialogs are built here and created once each; their OK actions run in the
        // listener classes, which receive this activity.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.deleted);
        builder.content(R.string.confirm_remove_unit);
        builder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
        builder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
        builder.negativeText(R.string.cancel);
        builder.positiveText(R.string.ok);
        builder.onPositive(new UnitRemoveDialogListener(this));
        MaterialDialog.Builder attributeRemoveDialogBuilder = new MaterialDialog.Builder(this);
        attributeRemoveDialogBuilder.title(R.string.deleted);
        attributeRemoveDialogBuilder.content(R.string.confirm_remove_attr);
        attributeRemoveDialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
        attributeRemoveDialogBuilder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
        attributeRemoveDialogBuilder.negativeText(R.string.cancel);
        attributeRemoveDialogBuilder.positiveText(R.string.ok);
        attributeRemoveDialogBuilder.onPositive(new AttributeRemoveDialogListener(this));
        MaterialDialog.Builder imageRemoveDialogBuilder = new MaterialDialog.Builder(this);
        imageRemoveDialogBuilder.title(R.string.deleted);
        imageRemoveDialogBuilder.content(R.string.confirm_remove_image);
        imageRemoveDialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
        imageRemoveDialogBuilder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
        imageRemoveDialogBuilder.negativeText(R.string.cancel);
        imageRemoveDialogBuilder.positiveText(R.string.ok);
        imageRemoveDialogBuilder.onPositive(new ImageRemoveDialogListener(this));

        MaterialDialog.Builder exitDialogBuilder = new MaterialDialog.Builder(this);
        exitDialogBuilder.title(R.string.confirm_dialog_exit_title);
        exitDialogBuilder.content(R.string.confirm_dialog_exit_content);
        exitDialogBuilder.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
        exitDialogBuilder.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
        exitDialogBuilder.negativeText(R.string.skip);
        exitDialogBuilder.positiveText(R.string.ok);
        exitDialogBuilder.onPositive(new ExitDialogListener(this));

        MaterialDialog.Builder saveNotSaleDialog = new MaterialDialog.Builder(this);
        saveNotSaleDialog.content(R.string.dialog_content_add_new_product_not_sale);
        saveNotSaleDialog.positiveColor(ContextCompat.getColor(this, R.color.positive_button));
        saveNotSaleDialog.negativeColor(ContextCompat.getColor(this, R.color.positive_button));
        saveNotSaleDialog.negativeText(R.string.skip);
        saveNotSaleDialog.positiveText(R.string.save);
        saveNotSaleDialog.onPositive(new NotSaleDialogListener(this));

        if (this.unitRemoveDialog == null) {
            this.unitRemoveDialog = new MaterialDialog(builder);
        }
        if (this.attributeRemoveDialog == null) {
            this.attributeRemoveDialog = new MaterialDialog(attributeRemoveDialogBuilder);
        }
        if (this.imageRemoveDialog == null) {
            this.imageRemoveDialog = new MaterialDialog(imageRemoveDialogBuilder);
        }
        if (this.exitDialog == null) {
            this.exitDialog = new MaterialDialog(exitDialogBuilder);
        }
        if (this.notSaleDialog == null) {
            this.notSaleDialog = new MaterialDialog(saveNotSaleDialog);
        }
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setCancelable(false);
        // New products and copies bind at once with refresh turned off. Edits show the refresh
        // spinner and bind in loadProductDetail's callback, by master unit id where one applies.
        if (isNewProduct || isSameTypeCopy) {
            this.mRefreshLayout.setEnabled(false);
            this.bindProductToViews();
        } else {
            this.mRefreshLayout.setEnabled(true);
            this.mRefreshLayout.setOnRefreshListener(this);
            this.mRefreshLayout.setRefreshing(true);
            if (!isMasterUnitProduct) {
                loadProductDetail(this.product.getId());
            } else {
                loadProductDetail(this.product.getMasterUnitId());
            }

            updateTitle();
        }

        mEtProductName.setHint(HtmlUtils.fromHtml(getString(R.string.product_name_hint)));
        mImvRemoveBaseUnit.setImageDrawable(Util.getDrawable(this, R.drawable.ic_remove_circle));
        // An existing batch-managed product locks the batch switch; other products get a listener
        // created with the argument 3.
        if ((this.product.getId() != 0 && this.product.isBatchExpireControl())) {
            this.mSwBatchManaged.setEnabled(false);
        } else {
            this.mSwBatchManaged.setOnCheckedChangeListener(new SwitchCheckListener(this, 3));
        }
        // Existing medicine products lock the name and hide attributes. With a base unit set, that
        // unit is locked; without one, units cannot be added.
        if (!isNewProduct) {
            if (this.product.isMedicineProduct()) {
                setAttributeSectionVisibility(View.GONE);
                findViewById(R.id.db_att).setVisibility(View.GONE);
                mEtProductName.setEnabled(false);
                if (!TextUtils.isEmpty(this.product.getUnit())) {
                    this.mEtProductBaseUnit.setEnabled(false);
                    this.mImvRemoveBaseUnit.setVisibility(View.GONE);
                } else {
                    mLnBaseUnit.setVisibility(View.GONE);
                    findViewById(R.id.ln_add_unit).setVisibility(View.GONE);
                }
            }
        }
        this.mEtProductName.requestFocus();
        Util.showKeyboard(AddProductActivity.this, mEtProductName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_add_product, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Open dialogs are dismissed before the window goes away; realm is closed last, which
        // onProductSaved checks for before touching it.
        if (this.attributeRemoveDialog != null) {
            this.attributeRemoveDialog.dismiss();
        }
        if (this.unitRemoveDialog != null) {
            this.unitRemoveDialog.dismiss();
        }
        if (this.imageRemoveDialog != null) {
            this.imageRemoveDialog.dismiss();
        }
        if (this.duplicateAttributeDialog != null) {
            this.duplicateAttributeDialog.dismiss();
        }
        if (this.specialCharDialog != null) {
            this.specialCharDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }

        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        super.onDestroy();
    }

    @OnCheckedChanged(R.id.sw_allow_sale)
    public void onIsAllowSale(boolean is_checked) {
        // Setting the other switch fires its listener, which then sees equal states and stops, so
        // the pair never loops.
        if (mSwAllowsSaleDefault.isChecked() != is_checked) {
            product.setAllowsSale(is_checked);
            mSwAllowsSaleDefault.setChecked(is_checked);
        }
    }

    @OnCheckedChanged(R.id.sw_allow_sale_default)
    public void onIsAllowSaleVcc(boolean is_checked) {
        if (mSwAllowsSale.isChecked() != is_checked) {
            product.setAllowsSale(is_checked);
            mSwAllowsSale.setChecked(is_checked);
        }
    }

    @OnCheckedChanged(R.id.sw_imei_managed)
    public void onIsImeiManaged(boolean is_checked) {
        product.setIsLotSerialControl(is_checked);
        isImeiManaged = is_checked;
        // IMEI hides on-hand; without IMEI, on-hand shows only with the stock-take-finish
        // privilege.
        mLnOnhand.setVisibility((is_checked) ?
                View.GONE : (
                privilege.isStockTakeFinish() ? View.VISIBLE : View.GONE));
        // Turning IMEI on while the base unit row is showing hides the add-unit row; otherwise it
        // returns when the retailer uses multiple units, and the unit list is shown.
        if (isImeiManaged && mLnBaseUnit.getVisibility() != View.GONE) {
            findViewById(R.id.ln_add_unit).setVisibility(View.GONE);
        } else {
            if (SessionManager.getRetailerSettings(realm).getUseMultiUnit()) {
                findViewById(R.id.ln_add_unit).setVisibility(View.VISIBLE);
            }
            mRvProductUnit.setVisibility(View.VISIBLE);
        }
    }

    @OnCheckedChanged(R.id.sw_is_reward_point)
    public void onIsRewardPoint(boolean is_checked) {
        product.setIsRewardPoint(is_checked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // saveAction is recorded before the not-sale check, so the not-sale dialog can
                // continue the right action. A form with sale turned off stops at that dialog
                // before any validation.
                this.saveAction = 1;
                if (!mSwAllowsSale.isChecked()) {
                    notSaleDialog.show();
                    return true;
                }
                mEtProductNote.clearFocus();
                mEtOrderTemplate.clearFocus();
                Util.hideKeyboard(this);
                if (Util.isNetworkAvailable(AddProductActivity.this, false)) {
                    // A tap during the isValidating window is ignored; validation failure returns
                    // false, and copies with duplicate attributes get a confirmation first.
                    if (!isValidating) {
                        if (this.validateInput(1)) {
                            return false;
                        }
                        if (this.isSameTypeCopy && hasDuplicateAttribute()) {
                            showDuplicateAttributeDialog();
                        } else {
                            this.submitProduct();
                        }
                    }
                } else {
                    Util.showNoNetworkMessage(AddProductActivity.this);
                }
                return true;

            case R.id.action_save_new:
                // Save-and-new skips the duplicate-attribute check and submits once validation
                // passes.
                this.saveAction = 2;
                if (!mSwAllowsSale.isChecked()) {
                    notSaleDialog.show();
                    return true;
                }
                mEtProductNote.clearFocus();
                mEtOrderTemplate.clearFocus();

                Util.hideKeyboard(this);
                if (Util.isNetworkAvailable(AddProductActivity.this, false)) {
                    if (!isValidating) {
                        if (this.validateInput(2)) {
                            return false;
                        }
                        this.submitProduct();
                    }
                } else {
                    Util.showNoNetworkMessage(AddProductActivity.this);
                }
                return true;

            case R.id.action_save_new_type:
                this.saveAction = 3;
                if (!mSwAllowsSale.isChecked()) {
                    notSaleDialog.show();
                    return true;
                }
                mEtProductNote.clearFocus();
                mEtOrderTemplate.clearFocus();

                Util.hideKeyboard(this);
                if (Util.isNetworkAvailable(AddProductActivity.this, false)) {
                    if (!isValidating) {
                        if (this.validateInput(3)) {
                            return false;
                        }
                        if (this.isSameTypeCopy && hasDuplicateAttribute()) {
                            showDuplicateAttributeDialog();
                        } else {
                            this.submitProduct();
                        }
                    }
                } else {
                    Util.showNoNetworkMessage(AddProductActivity.this);
                }
                return true;

            case android.R.id.home:
                exitDialog.show();
                return true;

            default:
                return false;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save-more needs a valid privilege with create rights and either a new product or
        // attributes; save-new-type follows the attribute flag, and save-new appears only for new
        // products.
        menu.findItem(R.id.action_save_more).setVisible((this.privilege.isValid() && this.privilege.isProductCreate()) && (this.isNewProduct || this.showAttributeMenu));
        menu.findItem(R.id.action_save_new_type).setVisible(this.showAttributeMenu);
        menu.findItem(R.id.action_save_new).setVisible(this.isNewProduct);
        return super.onPrepareOptionsMenu(menu);
    }

    @OnClick(R.id.ic_remove_base_unit)
    public void onRemoveBaseUnit() {
        // With extra units left, the base unit stays and only its divider is hidden; without
        // units, the base unit is cleared from the form and from product.
        baseUnitCount--;

        if (this.units.size() > 0) {
            findViewById(R.id.v_divider_unit).setVisibility(View.GONE);
        } else {
            mEtProductBaseUnit.setText("");
            this.product.setUnit("");
            this.mLnBaseUnit.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.imv_barcode)
    public void onShowBarcode() {
        // The scanner result comes back as request 1015 and fills the product code field.
        startActivityForResult(
                new Intent(this, ScannerActivity.class),
                1015);
    }

    @OnClick(R.id.rl_cat)
    public void onShowCategory() {
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.putExtra("category_id", this.category.getId());
        intent.putExtra("category_name", this.category.getName());
        intent.putExtra("is_from_add_product", true);
        this.startActivityForResult(intent, 1014);

    }

    @OnClick(R.id.ll_position)
    public void onShowPosition() {
        Intent intent = new Intent(this, SelectProductPositionActivity.class);
        intent.putExtra("arg_selected_ids", this.positionIds);
        this.startActivityForResult(intent, 1020);

    }

    @OnTextChanged(R.id.etProductCost)
    public void onTextChangeCost(Editable editable) {

        // The filter is replaced on every change and given the current selection state, so it
        // decides on the latest text.
        mEtProductCost.setFilters(new InputFilter[]{
                new DecimalInputFilter(2, mEtProductCost.hasSelection())
        });

        if (!this.isFormReady) {
            return;
        }
        // Empty text becomes "0", with the caret at 0 or 1. Text over the limit gets an error and
        // product keeps its old cost. Otherwise the cost is stored and the text is reformatted
        // unless isSameDecimalText says to leave it, keeping the caret where it was unless it sat
        // at the end.
        if (TextUtils.isEmpty(editable.toString())) {
            int selectionStart = mEtProductCost.getSelectionEnd();
            boolean isSelectAll = (selectionStart == mEtProductCost.getText().length());
            mEtProductCost.setText("0");
            mEtProductCost.setSelection(!isSelectAll && selectionStart < 1 ?
                    selectionStart : 1);
            return;
        }
        if (!isWithinMaxPrice(editable)) {
            mEtProductCost.setError(getString(R.string.err_input_price_invoice_detail));
            return;
        }
        this.product.setCost(Double.parseDouble(Util.removeThousandSeparator(editable.toString())));
        mEtProductCost.setError(null);
        if (!isSameDecimalText(editable.toString(), this.product.getCost(),
                mEtProductCost.getSelectionStart())) {
            String temp = Util.formatNumber(Double.parseDouble(Util.removeThousandSeparator(editable.toString())));
            int cos = mEtProductCost.getSelectionEnd();
            boolean isFullComa = (cos == mEtProductCost.getText().length());
            mEtProductCost.setText(temp);
            mEtProductCost.setSelection((!isFullComa && cos < temp.length()) ?
                    cos : temp.length());
        }
    }

    @OnTextChanged(R.id.etProductBarcode)
    public void onTextChangeEtBarCode(Editable editable) {
        // Any character outside A-Z, a-z and 0-9 sets hasSpecialCharacter; the barcode is stored
        // either way, and the error is cleared only for clean text.
        Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
        Matcher matcher = pattern.matcher(editable.toString());
        if (!matcher.find()) {
            etProductBarcode.setError(null);
            product.setBarcode(editable.toString());
            this.hasSpecialCharacter = false;
        } else {
            product.setBarcode(editable.toString());
            this.hasSpecialCharacter = true;
        }
    }

    @OnTextChanged(R.id.etProductCode)
    public void onTextChangeEtCode(Editable editable) {
        // Any character outside A-Z, a-z and 0-9 sets hasSpecialCharacter; the code is stored
        // either way, and the error is cleared only for clean text.
        Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
        Matcher matcher = pattern.matcher(editable.toString());
        if (!matcher.find()) {
            mEtProductCode.setError(null);
            product.setCode(editable.toString());
            this.hasSpecialCharacter = false;
        } else {
            product.setCode(editable.toString());
            this.hasSpecialCharacter = true;
        }
    }

    @OnTextChanged(R.id.etProductName)
    public void onTextChangeEtName(Editable editable) {
        // A blank name shows an error but is still stored in product; validateInput blocks the
        // save.
        if (TextUtils.isEmpty(editable.toString().trim())) {
            mEtProductName.setError(getResources().getString(R.string.err_msg_product));
        }
        this.product.setName(editable.toString());
    }

    @OnTextChanged(R.id.etProductPrice)
    public void onTextChangePrice(Editable editable) {

        mEtProductPrice.setFilters(new InputFilter[]{
                new DecimalInputFilter(2, mEtProductPrice.hasSelection())
        });

        if (!this.isFormReady) {
            return;
        }
        // Works like the cost watcher: empty becomes "0", text over the limit is flagged and not
        // stored, and other text becomes the base price and is reformatted.
        if (TextUtils.isEmpty(editable.toString())) {
            int selectionStart = mEtProductPrice.getSelectionEnd();
            boolean isSelectAll = (selectionStart == mEtProductPrice.getText().length());
            mEtProductPrice.setText("0");
            mEtProductPrice.setSelection(!isSelectAll && selectionStart < 1 ?
                    selectionStart : 1);
            return;
        }
        if (!isWithinMaxPrice(editable)) {
            mEtProductPrice.setError(getString(R.string.err_input_price_invoice_detail));
            return;
        }
        this.product.setBasePrice(Double.parseDouble(Util.removeThousandSeparator(editable.toString())));
        mEtProductPrice.setError(null);

        if (!isSameDecimalText(editable.toString(), this.product.getBasePrice(),
                mEtProductPrice.getSelectionStart())) {
            String temp = Util.formatNumber(Double.parseDouble(Util.removeThousandSeparator(editable.toString())));
            int cos = mEtProductPrice.getSelectionEnd();
            boolean isFullComa = (cos == mEtProductPrice.getText().length());
            mEtProductPrice.setText(temp);
            mEtProductPrice.setSelection((!isFullComa && cos < temp.length()) ?
                    cos : temp.length());
        }

    }

    @OnClick({R.id.ic_product_barcode, R.id.tv_trademark})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_trademark:
                Intent intent = new Intent(this, TrademarksActivity.class);
                // The trademark picker gets the current id only when one is set; its result comes
                // back as 1024, and the barcode scanner's as 1025.
                if (trademarkId > 0) {
                    intent.putExtra("arg_trademark_id", trademarkId);
                }
                startActivityForResult(intent, 1024);
                break;
            case R.id.ic_product_barcode:
                this.startActivityForResult(
                        new Intent(AddProductActivity.this, ScannerActivity.class),
                        1025);
                break;
        }
    }

}
