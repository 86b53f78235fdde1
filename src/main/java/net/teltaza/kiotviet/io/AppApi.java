/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method maps one request
 * (verb, path, fixed query string, headers and body) to a typed response, and Retrofit builds the
 * implementation from the annotations. Calling a method only creates a Call: nothing is sent until
 * the caller runs execute or enqueue, and each Call runs once, so a retry needs clone. A path with
 * a leading "/" replaces the base URL's path, and one without is resolved against it, so the host
 * and prefix a method reaches depend on the Retrofit instance that created the proxy. Several
 * resources come as overload groups: a plain fetch, a fetch keyed by modified date or revision,
 * and a paged fetch.
 */
package net.teltaza.kiotviet.io;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.teltaza.kiotviet.io.model.AddPickupAddressResponse;
import net.teltaza.kiotviet.io.model.AndroidCheckOtp;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.AreaDelivery;
import net.teltaza.kiotviet.io.model.Attribute;
import net.teltaza.kiotviet.io.model.Authentication;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Branch;
import net.teltaza.kiotviet.io.model.BranchTakingAddress;
import net.teltaza.kiotviet.io.model.Category;
import net.teltaza.kiotviet.io.model.ChangeBranch;
import net.teltaza.kiotviet.io.model.ConvertDataLocalStorage;
import net.teltaza.kiotviet.io.model.CurrencyFormatDB;
import net.teltaza.kiotviet.io.model.CurrentSession;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerDebt;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.CustomerPoint;
import net.teltaza.kiotviet.io.model.DataResponse;
import net.teltaza.kiotviet.io.model.DeliveryAdvertisement;
import net.teltaza.kiotviet.io.model.DeliveryCouponInfo;
import net.teltaza.kiotviet.io.model.DeliveryInfo;
import net.teltaza.kiotviet.io.model.DeliveryItemRespone;
import net.teltaza.kiotviet.io.model.DeliveryListRespone;
import net.teltaza.kiotviet.io.model.DeliveryPartner;
import net.teltaza.kiotviet.io.model.DeliveryPartnerGroup;
import net.teltaza.kiotviet.io.model.DeliveryPartnerResponse;
import net.teltaza.kiotviet.io.model.DeliveryPriceDefault;
import net.teltaza.kiotviet.io.model.DeliveryServiceAvailable;
import net.teltaza.kiotviet.io.model.DeliverySettingUserResponse;
import net.teltaza.kiotviet.io.model.DeviceAuth;
import net.teltaza.kiotviet.io.model.EInvoiceItem;
import net.teltaza.kiotviet.io.model.EndOfDayDetail;
import net.teltaza.kiotviet.io.model.EndOfDayReport;
import net.teltaza.kiotviet.io.model.ForgotPassWord;
import net.teltaza.kiotviet.io.model.ForgotPassWordResetPassWord;
import net.teltaza.kiotviet.io.model.ForgotPassWordResponse;
import net.teltaza.kiotviet.io.model.ForgotPassWordSendOtp;
import net.teltaza.kiotviet.io.model.ForgotPassWordSendOtpResponse;
import net.teltaza.kiotviet.io.model.ForgotPassWordVerifyOtp;
import net.teltaza.kiotviet.io.model.ForgotPassWordVerifyOtpResponse;
import net.teltaza.kiotviet.io.model.ImageUpload;
import net.teltaza.kiotviet.io.model.InvoiceDone;
import net.teltaza.kiotviet.io.model.InvoiceDoneWidgetVersion;
import net.teltaza.kiotviet.io.model.InvoiceOnline;
import net.teltaza.kiotviet.io.model.InvoiceSync;
import net.teltaza.kiotviet.io.model.InvoiceSyncRespone;
import net.teltaza.kiotviet.io.model.KFINCheckTransIdStatusResponse;
import net.teltaza.kiotviet.io.model.KFINGenQrCodeResponse;
import net.teltaza.kiotviet.io.model.KFINListDigiInvoiceResponse;
import net.teltaza.kiotviet.io.model.KFINRequestBodyGenQrCode;
import net.teltaza.kiotviet.io.model.KFINToken;
import net.teltaza.kiotviet.io.model.ListPriceBookDetail;
import net.teltaza.kiotviet.io.model.Login;
import net.teltaza.kiotviet.io.model.OrderOnline;
import net.teltaza.kiotviet.io.model.OrderSyncRespone;
import net.teltaza.kiotviet.io.model.OrderUpload;
import net.teltaza.kiotviet.io.model.OrderUploadWidgetVersion;
import net.teltaza.kiotviet.io.model.PaymentReceipt;
import net.teltaza.kiotviet.io.model.PaymentReceiptOnline;
import net.teltaza.kiotviet.io.model.PickupAddress;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.ProductCreator;
import net.teltaza.kiotviet.io.model.ProductEntities;
import net.teltaza.kiotviet.io.model.ProductImage;
import net.teltaza.kiotviet.io.model.ProductOnHand;
import net.teltaza.kiotviet.io.model.ProductPosition;
import net.teltaza.kiotviet.io.model.ProductPositionCreator;
import net.teltaza.kiotviet.io.model.ProductPriceSale;
import net.teltaza.kiotviet.io.model.ProductSerial;
import net.teltaza.kiotviet.io.model.ProductSuggestResponse;
import net.teltaza.kiotviet.io.model.ProductWithPromotion;
import net.teltaza.kiotviet.io.model.PublishEInvoice;
import net.teltaza.kiotviet.io.model.RequestUpdateTransactionSoftPos;
import net.teltaza.kiotviet.io.model.ResponseSoftPosPayment;
import net.teltaza.kiotviet.io.model.Retailer;
import net.teltaza.kiotviet.io.model.RetailerSettings;
import net.teltaza.kiotviet.io.model.Return;
import net.teltaza.kiotviet.io.model.ReturnDone;
import net.teltaza.kiotviet.io.model.ReturnInvoiceOnLine;
import net.teltaza.kiotviet.io.model.ReturnOnline;
import net.teltaza.kiotviet.io.model.RewardPointSetting;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.io.model.SaveDataRespone;
import net.teltaza.kiotviet.io.model.SettingCurrencies;
import net.teltaza.kiotviet.io.model.ShippingAddress;
import net.teltaza.kiotviet.io.model.ShippingAddressOffline;
import net.teltaza.kiotviet.io.model.ShippingAddressWrapper;
import net.teltaza.kiotviet.io.model.SoftPosPaymentRequest;
import net.teltaza.kiotviet.io.model.StatusSoftPosPaymentRequest;
import net.teltaza.kiotviet.io.model.StatusSoftPosPaymentResponse;
import net.teltaza.kiotviet.io.model.Surcharge;
import net.teltaza.kiotviet.io.model.TokenOtp;
import net.teltaza.kiotviet.io.model.TradeMark;
import net.teltaza.kiotviet.io.model.UnpaidInvoice;
import net.teltaza.kiotviet.io.model.User;
import net.teltaza.kiotviet.io.model.Version;
import net.teltaza.kiotviet.io.model.VoucherDone;
import net.teltaza.kiotviet.io.model.VoucherOnline;
import net.teltaza.kiotviet.io.model.WalletAccount;
import net.teltaza.kiotviet.io.model.Ward;
import net.teltaza.kiotviet.io.model.Warranty;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import okhttp3.MultipartBody;

public interface AppApi {

    /**
     * The path has no leading slash, so it resolves against the base URL's own path rather than
     * the host root. The converter serializes the body, and the Object item type leaves any
     * payload in the reply untyped.
     */
    @POST("userdevice/sendotp")
    Call<AppResponse<Object>> sendOtp(@Body AndroidCheckOtp request);

    /**
     * Shares the userdevice prefix with sendOtp. The reply is parsed as AppResponse wrapping a
     * TokenOtp, so the token sits inside that envelope rather than at the top level.
     */
    @POST("userdevice/verifyotp")
    Call<AppResponse<TokenOtp>> verifyOtp(@Body DeviceAuth request);

    @POST("retailers/initialdata")
    Call<JsonNode> initDataSample(@Body HashMap<String, Integer> initData);

    @POST("retailers/dontinitialdata")
    Call<JsonNode> noInitDataSample();


    /**
     * The query is fixed in the annotation and the method takes no arguments, so every call builds
     * the same request.
     */
    @GET("/version?os=android&format=json")
    Call<Version> getCurrentVersion();

    /**
     * Sends the parts as one multipart/form-data POST. The String argument goes out as the query
     * SessionUpload, whatever its parameter name says. A null list adds no parts, and OkHttp's
     * multipart builder refuses to build a body with no parts, so at least one part is needed.
     */
    @Multipart
    @POST("/file/upload")
    Call<ImageUpload> uploadImage(@Query("SessionUpload") String ProductId, @Part List<MultipartBody.Part> files);

    /**
     * Uses the same endpoint as uploadImage. The only difference is that the query carries a
     * numeric ProductId instead of SessionUpload.
     */
    @Multipart
    @POST("/file/upload")
    Call<ImageUpload> updateImage(@Query("ProductId") long ProductId, @Part List<MultipartBody.Part> files);

    /**
     * The id is encoded into the path. A null customerCode is dropped from the URL rather than
     * sent as an empty value.
     */
    @DELETE("/addressbooks/{id}")
    Call<AppResponse> deleteAddressBook(@Path("id") long addressId, @Query("CustomerCode") String customerCode);

    /**
     * Unlike the overload below, this one posts to /auth and adds a Cookie header carrying
     * tempSession. Retrofit leaves out a header whose value is null, so passing null sends no
     * Cookie.
     */
    @POST("/auth")
    Call<Authentication> login(@Header("Cookie") String tempSession, @Header("Retailer") String retailer, @Body Login login);

    @POST("/auth/credentials")
    Call<Authentication> login(@Header("Retailer") String retailer, @Body Login login);

    /**
     * Each forgot-password call takes the retailer as an explicit header rather than relying on
     * anything the client adds. Note that resetPass reuses ForgotPassWordSendOtpResponse as its
     * reply type.
     */
    @POST("/forgotpassword")
    Call<ForgotPassWordResponse> forgotPassWord(@Header("Retailer") String retailer, @Body ForgotPassWord forgotPassWord);

    @POST("/forgotpassword/sendOtp")
    Call<ForgotPassWordSendOtpResponse> sendOtpForgotPass(@Header("Retailer") String retailer,
                                                          @Body ForgotPassWordSendOtp sendOtp);

    @POST("/forgotpassword/verifyotp")
    Call<ForgotPassWordVerifyOtpResponse> verifyOtpForgotPass(@Header("Retailer") String retailer,
                                                              @Body ForgotPassWordVerifyOtp verifyOtp);

    @POST("/resetpassword")
    Call<ForgotPassWordSendOtpResponse> resetPass(@Header("Retailer") String retailer,
                                                  @Body ForgotPassWordResetPassWord resetPassWord);

    /**
     * Token and type travel as query parameters even though this is a POST, which then has an
     * empty body. unRegisterReceiverNotification sends the same two parameters with DELETE to the
     * removeFromTopic path. Both read the reply as a String.
     */
    @POST("/firebase/addToTopic")
    Call<String> registerReceiverNotification(@Query("token") String token, @Query("type") String type);

    @DELETE("/firebase/removeFromTopic")
    Call<String> unRegisterReceiverNotification(@Query("token") String token, @Query("type") String type);

    /**
     * Takes no arguments, so the request carries only what the shared client adds to every call.
     */
    @POST("/users/logout")
    Call<Authentication> logout();

    /**
     * Here, as in getUserInfo and getRetailerSettings, the caller supplies the Cookie header value
     * instead of the client adding it.
     */
    @GET("/retailers/current")
    Call<Retailer> getRetailerInfo(@Header("Cookie") String login);

    /**
     * Three overloads share /customers/sync. This one omits IncludeRemoved. The second adds
     * IncludeRemoved with Revision and ModifiedDate, and the third adds IncludeRemoved with
     * PageNum and PageSize paging.
     */
    @GET("/customers/sync?IncludeCustomerGroupDetails=true&ShowCustomerPhone=true&Include=EmployeeInCharges")
    Call<AppResponse<Customer>> getCustomers();

    /**
     * A null revision or modifiedDate is dropped from the query. With both null, only the fixed
     * flags remain.
     */
    @GET("/customers/sync?IncludeRemoved=true&IncludeCustomerGroupDetails=true&ShowCustomerPhone=true&Include=EmployeeInCharges")
    Call<AppResponse<Customer>> getCustomers(@Query("Revision") String revision, @Query("ModifiedDate") String modifiedDate);

    /**
     * The two string pieces form one constant, so Retrofit sees a single path with four fixed
     * flags. The page number and size are appended after them, for example PageNum=1&PageSize=100.
     */
    @GET("/customers/sync?ShowCustomerPhone=true&IncludeRemoved=true" +
            "&IncludeCustomerGroupDetails=true&Include=EmployeeInCharges")
    Call<AppResponse<Customer>> getCustomers(@Query("PageNum") int pageNum, @Query("PageSize") int pageSize);

    @GET("/customers/{CustomerId}?ShowCustomerPhone=true")
    Call<Customer> getCustomerDetail(@Path("CustomerId") long customerId);

    /**
     * The second int is named su but goes out as top. For example, customerId 7 with skip 20 and
     * top 10 builds /customers/7/debt?GroupCode=true&skip=20&top=10.
     */
    @GET("/customers/{CustomerId}/debt?GroupCode=true")
    Call<AppResponse<CustomerDebt>> getCustomerDebt(@Path("CustomerId") long customerId, @Query("skip") int skip, @Query("top") int su);

    /**
     * Uses the same path-plus-paging shape as getCustomerDebt, aimed at the point history instead.
     */
    @GET("/customers/{CustomerId}/point?GroupCode=true")
    Call<AppResponse<CustomerPoint>> getCustomerPoint(@Path("CustomerId") long customerId, @Query("skip") int skip, @Query("top") int su);

    /**
     * force=true is fixed in the URL. Offline is sent as the text true or false, following Java's
     * boolean formatting.
     */
    @POST("/customers?force=true")
    Call<Customer> createCustomer(@Body Customer customer, @Query("Offline") boolean offline);

    /**
     * Multipart variant of createCustomer. The customer is converted into a part named Cust, the
     * image is an unnamed raw part, and force comes from forceCreateDeleted instead of being
     * fixed. A null image is skipped, which leaves only the Cust part.
     */
    @Multipart
    @POST("/customers")
    Call<Customer> createCustomer(@Part("Cust") Customer customer, @Query("Offline") boolean offline,
                                  @Part MultipartBody.Part image, @Query("force") boolean forceCreateDeleted,
                                  @Query("IsForceUpdateDeleted") boolean forceUpdateDeleted);

    /**
     * getAreas and getWards each pair a plain fetch with a modifiedDate fetch. Only the dated
     * areas query also fixes includeRemoved=true, so a null date there still differs from the
     * plain area call.
     */
    @GET("/locations")
    Call<AppResponse<AreaDelivery>> getAreas();

    @GET("/locations?includeRemoved=true")
    Call<AppResponse<AreaDelivery>> getAreas(@Query("modifiedDate") String modified);

    @GET("/wards")
    Call<AppResponse<Ward>> getWards();

    @GET("/wards")
    Call<AppResponse<Ward>> getWards(@Query("modifiedDate") String modified);

    /**
     * BranchIds is a single long here, whereas the invoice, order and return searches pass
     * BranchIds as a String.
     */
    @GET("/customers/group?includes=CustomerGroupDetails")
    Call<AppResponse<CustomerGroup>> getCustomerGroups(@Query("BranchIds") long branchId);


    /**
     * The flags are fixed and there are no parameters, so each call builds the same request.
     */
    @GET("/categories?hierachicalData=false&Includes=HasChild&includeRemoved=true")
    Call<AppResponse<Category>> getCategories();

    @POST("/categories")
    Call<Category> createCategory(@Body Category category);

    /**
     * The names differ by one letter. getProductsByBranch (plural) works by Revision and
     * ModifiedDate with IncludeRemoved. getProductByBranch pages with long PageNum and PageSize
     * and leaves IncludeRemoved out.
     */
    @GET("/products/sync?IncludeRemoved=true")
    Call<AppResponse<Product>> getProductsByBranch(@Query("BranchId") long branchId, @Query("Revision") String revision, @Query("ModifiedDate") String modifiedDate);

    @GET("/products/sync")
    Call<AppResponse<Product>> getProductByBranch(@Query("BranchId") long branchId, @Query("PageNum") long pageNum, @Query("PageSize") long pageSize);

    /**
     * The no-argument overload relies on what the client attaches. The other overload sends
     * Authorization and Retailer headers exactly as they are passed.
     */
    @GET("/currentSession")
    Call<CurrentSession> getCurrentSession();

    @GET("/currentSession")
    Call<CurrentSession> getCurrentSession(@Header("Authorization") String login, @Header("Retailer") String retailer);

    @GET("/products/{productId}?Includes=ProductFormulaHistories")
    Call<Product> getProductDetail(@Path("productId") long productId);

    @GET("/users/currentuser")
    Call<User> getUserInfo(@Header("Cookie") String login);

    /**
     * The role filters are fixed in the URL, so only the branch varies between calls.
     */
    @GET("/users/roles?Role=Invoice&Roles=Return,Order&IncludeDeleted=true")
    Call<AppResponse<User>> getUsers(@Query("BranchIds") long branchId);

    @GET("/branchs/currentBranch")
    Call<Branch> getCurrentBranch();

    /**
     * ChangeBranch serves as both the body and the reply type.
     */
    @POST("/branchs/changebranch")
    Call<ChangeBranch> changeBranch(@Body ChangeBranch branch);


    /**
     * createProduct, updateProduct and addProduct all POST to /products. They differ in body type
     * and in whether SessionUpload is sent. Because null query values are dropped, createProduct
     * with a null SessionUpload has the same URL as updateProduct.
     */
    @POST("/products")
    Call<Product> createProduct(@Query("SessionUpload") String SessionUpload, @Body ProductCreator product);

    @POST("/products")
    Call<Product> updateProduct(@Body Product product);


    /**
     * syncInvoice and syncOrder both take an InvoiceSync body. They differ only in path and in the
     * element type of the returned list.
     */
    @POST("/invoices/sync?v=1")
    Call<List<InvoiceSyncRespone>> syncInvoice(@Body InvoiceSync invoices);

    @POST("/orders/sync?v=1")
    Call<List<OrderSyncRespone>> syncOrder(@Body InvoiceSync orders);

    /**
     * Builds a paged search. Code and CustomerKey are dropped when null, so with no search terms
     * the URL carries only branch, skip, top, the IsReturnAllData flag and the dates. For example,
     * skip 0 and top 15 yields the first fifteen records.
     */
    @GET("/invoices?format=json&Includes=Customer&Orderby=-PurchaseDate&IsAllReturned=0&ExcludeSummary=true&MutiLine=true")
    Call<AppResponse<InvoiceOnline>> getInvoiceOnline(@Query("BranchIds") String branchId,
                                                      @Query("Code") String Code,
                                                      @Query("CustomerKey") String CustomerKey,
                                                      @Query("skip") int skip,
                                                      @Query("top") int top,
                                                      @Query("IsReturnAllData") boolean IsReturnAllData,
                                                      @Query("StartDate") String startDate,
                                                      @Query("EndDate") String endDate);

    /**
     * Each map entry is added as its own query parameter after the fixed ones. Retrofit throws
     * IllegalArgumentException for a null map or for a null key or value, so callers must leave
     * entries out rather than set them to null.
     */
    @GET("/invoices?ExcludeSummary=true&Orderby=-PurchaseDate&Status=1")
    Call<AppResponse<InvoiceOnline>> getInvoiceOnline(@Query("BranchIds") String branchId,
                                                      @QueryMap Map<String, String> filters,
                                                      @Query("skip") long skipItems,
                                                      @Query("top") long limitItems,
                                                      @Query("IsReturnAllData") boolean IsReturnAllData,
                                                      @Query("StartDate") String startDate,
                                                      @Query("EndDate") String endDate);

    /**
     * The includes after "/invoices" are fixed query parameters, so they are sent exactly as
     * written.
     */
    @GET("/invoices?includes=Payments&includes=InvoiceDetails&includes=CustomerName")
    Call<AppResponse<InvoiceOnline>> getInvoiceOnline(@Query("filter") String filter);

    /**
     * Adds IncludeRemoved=true and a ModifiedDate to the filter-only overload above. A null date
     * leaves just the filter and the fixed includes.
     */
    @GET("/invoices?includes=Payments&includes=InvoiceDetails&includes=CustomerName&IncludeRemoved=true")
    Call<AppResponse<InvoiceOnline>> getInvoiceOnline(@Query("ModifiedDate") String modifiedDate, @Query("filter") String filter);


    @GET("/invoices/{invoiceId}?IsFetchCashflowDetails=true")
    Call<InvoiceOnline> getInvoiceOnLineDetail(@Path("invoiceId") long invoiceId);

    /**
     * The reply is read as a plain Object, so no model class shapes it.
     */
    @POST("/e-invoice/publishEInvoice")
    Call<Object> publishEInvoice(@Body PublishEInvoice publishEInvoice);

    @GET("/e-invoice/{InvoiceId}")
    Call<EInvoiceItem> getEInvoiceByInvoiceId(@Path("InvoiceId") long InvoiceId);

    /**
     * Skip and Top are capitalized here, unlike the lowercase skip and top elsewhere. Query names
     * are sent with exactly the case written.
     */
    @GET("/e-invoice/list")
    Call<AppResponse<EInvoiceItem>> getEInvoice(@Query("PartnerType") int partnerType, @Query("Skip") int skip, @Query("Top") int top);

    @POST("/returns/saveExchange?v=1")
    Call<ReturnInvoiceOnLine> createReturnInvoice(@Body ReturnDone invoice);

    /**
     * The two createInvoice overloads are chosen by the argument's static type,
     * InvoiceDoneWidgetVersion or InvoiceDone. Both post to /invoices?v=1, and the converter
     * serializes whichever class was passed.
     */
    @POST("/invoices?v=1")
    Call<InvoiceOnline> createInvoice(@Body InvoiceDoneWidgetVersion invoice);

    @POST("/invoices?v=1")
    Call<InvoiceOnline> createInvoice(@Body InvoiceDone invoice);


    @GET("/bankaccounts")
    Call<AppResponse<BankAccount>> getBankAccounts();

    @GET("/bankaccounts?IncludeRemoved=true")
    Call<AppResponse<BankAccount>> getBankAccounts(@Query("ModifiedDate") String modified);

    @POST("/payments")
    Call<PaymentReceiptOnline> createPaymentForCustomer(@Body PaymentReceipt payment);

    /**
     * The status argument fills IsVoidPayment. The reply is a raw AppResponse with no item type,
     * and deleteOrder below uses the same shape.
     */
    @DELETE("/invoices/{id}")
    Call<AppResponse> deleteInvoice(@Path("id") long idInvoice, @Query("IsVoidPayment") boolean status);

    /**
     * The status map follows the same rules as the map in the second getInvoiceOnline: each entry
     * becomes its own parameter, and nulls throw.
     */
    @GET("/returns?Orderby=-ReturnDate&Status=1")
    Call<AppResponse<ReturnOnline>> getReturnOnlines(@Query("BranchIds") String branchId, @QueryMap Map<String, String> status,
                                                     @Query("skip") long skipItems,
                                                     @Query("top") long limitItems,
                                                     @Query("StartDate") String startDate, @Query("EndDate") String endDate);

    @POST("/returns")
    Call<ReturnOnline> createReturn(@Body Return returnT);

    /**
     * The parameter named sinvoiceOnlineId fills the ReturnId path segment.
     */
    @GET("/returns/{ReturnId}")
    Call<ReturnOnline> getReturnDetail(@Path("ReturnId") long sinvoiceOnlineId);

    @GET("/customers/{id}/unpaid")
    Call<AppResponse<UnpaidInvoice>> getCustomerUnPaid(@Path("id") long id);


    @GET("/attributes")
    Call<AppResponse<Attribute>> getProductAttributes();

    @POST("/attributes?format=json")
    Call<Attribute> addProductAttributes(@Body Attribute attribute);

    @GET("/partnerdeliveries?IsSale=true")
    Call<AppResponse<DeliveryPartner>> getDeliveryPartner();

    /**
     * Adds includeRemoved=true and modifiedDate to the fixed IsSale=true. A null date leaves only
     * those two fixed flags.
     */
    @GET("/partnerdeliveries?includeRemoved=true&IsSale=true")
    Call<AppResponse<DeliveryPartner>> getDeliveryPartner(@Query("modifiedDate") String modifiedDate);

    @POST("/partnerdeliveries")
    Call<DeliveryPartner> createDeliveryPartner(@Body DeliveryPartner deliveryPartner);

    @GET("/currencies/list")
    Call<AppResponse<CurrencyFormatDB>> getCurrencyList();

    @POST("/currencies/updateSetting")
    Call<Object> updateCurrency(@Body SettingCurrencies settingCurrencies);

    @GET("/partnerdelivery/group")
    Call<AppResponse<DeliveryPartnerGroup>> getDeliveryPartnerGroup();

    /**
     * The body is a plain map serialized key by key into a JSON object. createWalletAccount does
     * the same for /walletslist but reads a WalletAccount reply.
     */
    @POST("/bankaccounts")
    Call<BankAccount> createBankAccount(@Body Map<String, Object> bankAccount);


    @POST("/walletslist")
    Call<WalletAccount> createWalletAccount(@Body Map<String, Object> bankAccount);

    /**
     * The statuses 1,2,5 and the includes are fixed in the URL. The ordercode argument goes out as
     * SearchKey, and skip and top page the results as in the invoice search.
     */
    @GET("/orders?Includes=Customer,InvoiceOrderSurcharges,DeliveryInfoes&Orderby=-PurchaseDate&Status=1,2,5")
    Call<AppResponse<OrderOnline>> getOrderOnline(@Query("BranchIds") String branchId,
                                                  @Query("SearchKey") String ordercode,
                                                  @Query("skip") int skip,
                                                  @Query("top") int top,
                                                  @Query("includedPromotion") boolean includedPromotion,
                                                  @Query("StartDate") String startDate,
                                                  @Query("EndDate") String endDate);

    @GET("/orders?includes=Payments&includes=OrderDetails")
    Call<AppResponse<OrderOnline>> getOrderOnline(@Query("filter") String filter);

    @GET("/orders?includes=Payments&includes=OrderDetails&IncludeRemoved=true")
    Call<AppResponse<OrderOnline>> getOrderOnline(@Query("ModifiedDate") String modifiedDate, @Query("filter") String filter);


    /**
     * These api/v1 and api/v3 paths are relative, so they resolve against the base URL of
     * whichever Retrofit instance they are used with. This method also sends a token header and a
     * raw Map body.
     */
    @POST("api/v3/check-price-default")
    Call<DeliveryPriceDefault> getPriceDefault(@Header("token") String token, @Body Map customerPhone);

    @POST("api/v1/get-service")
    Call<DeliveryItemRespone<DeliveryServiceAvailable>> getDeliveryPrice(@Body DeliveryCouponInfo infoLocalConfig);

    /**
     * A POST with no parameters, so it carries an empty body.
     */
    @POST("api/v1/get-advertisement-mobile")
    Call<DeliveryAdvertisement> getDeliveryAdvertisement();

    @POST("api/v1/get-full-service")
    Call<DeliveryListRespone<DeliveryServiceAvailable>> getAvailableDeliveryService(@Body DeliveryInfo infoLocalConfig);

    @POST("api/v1/get-setting-user")
    Call<DeliverySettingUserResponse> getSettingUser(@Body Map map);

    @GET("/surcharges?Orderby=Order")
    Call<AppResponse<Surcharge>> getListSurcharge(@Query("BranchId") long branchId);

    /**
     * Reads from the branchtakingaddressV2 path by branch id, while createPickupAddress posts to
     * branchtakingaddress without V2.
     */
    @GET("/branchs/branchtakingaddressV2/{BranchId}")
    Call<AppResponse<PickupAddress>> getPickupAddresses(@Path("BranchId") long branchId);

    /**
     * ByCurrentUser and the PriceBookDetails include are fixed in the URL. InCludeNotApply is sent
     * as the text true or false.
     */
    @GET("/pricebooks/getallbyproduct?ByCurrentUser=true&Includes=PriceBookDetails")
    Call<AppResponse<ProductPriceSale>> getPriceBooksPrice(@Query("BranchId") long branchId,
                                                           @Query("ProductId") long productId,
                                                           @Query("InCludeNotApply") boolean InCludeNotApply);

    @GET("/pricebooks?IncludeAll=true")
    Call<AppResponse<PriceBook>> getPriceBooks(@Query("BranchId") long branchId);

    /**
     * Same pairing as the product sync: this overload keys on Revision and ModifiedDate, and the
     * next one pages with PageNum and PageSize. IncludeRemoved=true is fixed in both.
     */
    @GET("/pricebooks/items/sync?IncludeRemoved=true")
    Call<AppResponse<PriceBookItem>> getPriceBookDetail(@Query("BranchId") long branchId,
                                                        @Query("Revision") String Revision,
                                                        @Query("ModifiedDate") String modifiedDate);

    @GET("/pricebooks/items/sync?IncludeRemoved=true")
    Call<AppResponse<PriceBookItem>> getPriceBookDetail(@Query("BranchId") long branchId,
                                                        @Query("PageNum") long PageNum,
                                                        @Query("PageSize") long PageSize);

    @GET("/trademark")
    Call<AppResponse<TradeMark>> getTrademarks();

    /**
     * The reply is wrapped in DataResponse, whereas getTrademarks reads AppResponse.
     */
    @POST("/trademark")
    Call<DataResponse<TradeMark>> addTrademark(@Body Map<String,Object> body);

    @GET("/shelves")
    Call<AppResponse<ProductPosition>> getProductPositions();

    @POST("/shelves")
    Call<ProductPosition> addPositions(@Body ProductPositionCreator productPosition);

    @GET("/products/{ProductId}/onhandbybranch")
    Call<AppResponse<ProductOnHand>> getProductOnhandList(@Path("ProductId") long ProductId);

    /**
     * Status is a plain int query, so it is always present in the URL.
     */
    @GET("/products/{productId}/serials")
    Call<AppResponse<ProductSerial>> getProductSelectSerials(@Path("productId") long ProductId, @Query("Status") int status);

    /**
     * The path has no leading slash, unlike its neighbours, so it resolves against the base URL's
     * path. The argument is sent as RetailerId.
     */
    @GET("warranty?IsSyncData=true")
    Call<AppResponse<Warranty>> getWarrantyByBranch(@Query("RetailerId") long retailerId);

    @GET("/clientdelivery/service")
    Call<DeliveryPartnerResponse> getKVPartnerDelivery();

    /**
     * widgetVersion=v3 is fixed in the URL, so only the order id varies.
     */
    @GET("/orders/{OrderId}?widgetVersion=v3")
    Call<OrderOnline> getOrderOnLineDetail(@Path("OrderId") long orderId);

    @GET("/salechannel")
    Call<AppResponse<SaleChannel>> getSaleChannel();

    /**
     * The two createOrder overloads are chosen by static body type, OrderUpload or
     * OrderUploadWidgetVersion. Both send Complete as a boolean query.
     */
    @POST("/orders?v=1")
    Call<OrderOnline> createOrder(@Body OrderUpload item, @Query("Complete") boolean Complete);

    @POST("/orders?v=1")
    Call<OrderOnline> createOrder(@Body OrderUploadWidgetVersion item, @Query("Complete") boolean Complete);

    @DELETE("/orders/{id}")
    Call<AppResponse> deleteOrder(@Path("id") long idOrder, @Query("IsVoidPayment") boolean status);

    @POST("/branchs/branchtakingaddress")
    Call<AddPickupAddressResponse> createPickupAddress(@Body BranchTakingAddress branchTakingAddress);

    /**
     * The template argument goes out as Types, alongside the branch id in the path.
     */
    @GET("/printTemplates/v2/{BranchId}")
    Call<AppResponse<PrintingTemplate>> getPrintingTemplate(@Path("BranchId") long branchId, @Query("Types") String template);

    @POST("/convertdata/convertDataLocalStorage")
    Call<SaveDataRespone> sendLocalData(@Body ConvertDataLocalStorage dataLocalStorage);

    @POST("/products")
    Call<Product> addProduct(@Query("SessionUpload") String ProductId, @Body Product products);

    @DELETE("/products/{ProductId}")
    Call<AppResponse> deleteProduct(@Path("ProductId") long ProductId);

    /**
     * The map is serialized as a JSON object whose values are arrays of ProductImage. The reply is
     * a bare list rather than a wrapped response.
     */
    @POST("/productImages")
    Call<List<ProductImage>> updateImageFromHttp(@Body HashMap<String, List<ProductImage>> listProductImages);


    /**
     * Posts the wrapper to /addressbooks and reads back one address. createShippingAddressSync
     * posts the same wrapper type to the relative addressbooks/sync path and reads back a list.
     */
    @POST("/addressbooks")
    Call<ShippingAddress> createShippingAddress(@Body ShippingAddressWrapper shippingAddress);

    /**
     * The Retailer header is set by the caller. A null modifiedDate is dropped, leaving only
     * IncludeRemoved=true.
     */
    @GET("/addressbooks/sync/fetch?IncludeRemoved=true&")
    Call<AppResponse<ShippingAddress>> getCustomerAddress(@Header("Retailer") String Retailer,
                                                          @Query("modifiedDate") String modifiedDate);

    @POST("addressbooks/sync")
    Call<List<ShippingAddressOffline>> createShippingAddressSync(@Body ShippingAddressWrapper shippingAddress);

    @POST("/pricebooks/addpricebookdetail")
    Call<AppResponse<String>> createPriceBookProduct(@Body ListPriceBookDetail priceBookDetails);

    /**
     * getAddProductSuggest and getAddProductBarcodeSuggest send the same headers and queries and
     * differ only in path. The Authorization value is sent as given, so any scheme prefix must
     * already be in the string.
     */
    @GET("/product")
    Call<ProductSuggestResponse> getAddProductSuggest(@Header("Authorization") String AccessToken,
                                                      @Header("X-Country") String country,
                                                      @Query("query") String query,
                                                      @Query("industry") int industry);

    @GET("/barcode")
    Call<ProductSuggestResponse> getAddProductBarcodeSuggest(@Header("Authorization") String AccessToken,
                                                             @Header("X-Country") String country,
                                                             @Query("query") String query,
                                                             @Query("industry") int industry);

    /**
     * The path has no leading slash, so it resolves against the base URL's path. The reply is a
     * bare list.
     */
    @POST("salepromotions/available")
    Call<List<ProductWithPromotion>> getAvailableSalePromotionForProduct(@Body ProductEntities productEntities);

    /**
     * transdate is passed through as text. The filters map follows the same null rules as the
     * other QueryMap methods.
     */
    @GET("/reports/endOfDaySummary?v=1")
    Call<AppResponse<EndOfDayReport>> getReport(@Query("BranchIds") long branchId,
                                                @Query("transdate") String transDate,
                                                @Query("IncludeSummaryPayment") boolean includeSummaryPayment,
                                                @QueryMap Map<String, String> filters);

    /**
     * The document type is an int placed in the path, for example 1 builds
     * /reports/endOfDayDetail/1?v=1.
     */
    @GET("/reports/endOfDayDetail/{DocumentType}?v=1")
    Call<AppResponse<EndOfDayDetail>> getEndOfDayReportDetail(@Path("DocumentType") int documentType,
                                                              @Query("transdate") String transDate,
                                                              @QueryMap Map<String, String> filters);

    /**
     * requestSoftPosPayment and updateSoftPosTransaction POST to the same relative softpos path.
     * Only the body class and the reply type tell them apart.
     */
    @POST("softpos")
    Call<ResponseSoftPosPayment> requestSoftPosPayment(@Body SoftPosPaymentRequest softPosPaymentRequest);

    @POST("softpos")
    Call<Object> updateSoftPosTransaction(@Body RequestUpdateTransactionSoftPos requestUpdateTransactionSoftPos);

    /**
     * The token goes into Authorization exactly as passed.
     */
    @POST("api-sdk/v1.0.0/generate-qr")
    Call<KFINGenQrCodeResponse> genKfinQrCode(@Header("Authorization") String token,
                                              @Body KFINRequestBodyGenQrCode genQrCode);

    /**
     * Differs from genKfinQrCode only by the X-Idempotency-Key header. A null key is omitted,
     * which makes the request identical to genKfinQrCode.
     */
    @POST("api-sdk/v1.0.0/generate-qr")
    Call<KFINGenQrCodeResponse> genKfinQrCodeWallet(@Header("Authorization") String token,
                                                    @Header("X-Idempotency-Key") String idempotencyKey,
                                                    @Body KFINRequestBodyGenQrCode genQrCode);

    /**
     * isCall is sent as call_out, and the transaction id as a numeric transaction_id. A null
     * merchantId or merchantCode is dropped from the query.
     */
    @GET("api-sdk/v1.0.0/transaction-status")
    Call<KFINCheckTransIdStatusResponse> getKfinTransIdStatus(@Header("Authorization") String token,
                                                              @Query("transaction_id") long transactionId,
                                                              @Query("merchant_id") String merchantId,
                                                              @Query("merchant_code") String merchantCode,
                                                              @Query("call_out") boolean isCall);

    /**
     * An absolute path, unlike the relative api-sdk paths around it, so it resolves from the host
     * root.
     */
    @GET("/kfin/token")
    Call<KFINToken> getKFINToken();

    @POST("softpos/documentIds")
    Call<List<StatusSoftPosPaymentResponse>> checkSoftPosStatusByDocumentId(@Body StatusSoftPosPaymentRequest statusSoftPosPaymentRequest);

    @GET("/setting/pos")
    Call<RetailerSettings> getRetailerSettings(@Header("Cookie") String cookie);

    /**
     * merchant_code is fixed in the URL, so only merchant_id and the Authorization token vary.
     * getMoMoRegisDevices follows the same pattern with a fixed wallet type.
     */
    @GET("api-sdk/v1.0.0/payment-active?merchant_code=retail")
    Call<KFINListDigiInvoiceResponse> getListVibDigiInvoice(@Header("Authorization") String token,
                                                            @Query("merchant_id") String merchantId);

    @GET("api-sdk/v1.0.0/e-wallet/register-active?merchant_code=retail&wallet_type=MoMo")
    Call<Object> getMoMoRegisDevices(@Header("Authorization") String token,
                                     @Query("merchant_id") String merchantId);

    @GET("/setting/point")
    Call<RewardPointSetting> getRewardPointSettings();

    /**
     * The overload adds CustomerId. The no-argument version sends the bare path.
     */
    @GET("/setting/point")
    Call<RewardPointSetting> getRewardPointSettings(@Query("CustomerId") long customerId);

    @POST("/voucher/validate")
    Call<AppResponse<VoucherDone>> validateVoucherCode(@Body VoucherOnline vouchertOnlinet);

    /**
     * Deletes by image id in the path and parses the reply as ImageUpload, the same type the
     * upload methods return.
     */
    @DELETE("/productImages/{ProductImageId}")
    Call<ImageUpload> deleteImage(@Path("ProductImageId") long Id);
}
