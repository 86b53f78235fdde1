// Stand-in for the shop's retail back end that AppApi calls: a small HTTP server on localhost, on in-memory data seeded from seed.json.
package server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the endpoints of AppApi that the app's jobs call. Every reply is made from the seed and from what the app
 * stored: logins are checked against the seed's users, every call but the login needs the session that the login
 * gave ({@code Authorization: Bearer <BearerToken>} or {@code Cookie: ss-id=<SessionId>}), list replies are the
 * AppResponse envelope {@code {"Data": [...], "Total": n}}, errors are {@code {"ResponseStatus": {"ErrorCode", "Message"}}}.
 * A POST of an object to a list path ({@code /customers}, {@code /invoices}...) stores it, with an Id and a Code
 * when it has none, and a later GET of that path or of {@code /path/{Id}} returns it.
 */
public final class ShopServer {

    /** The port of the app's server setting. */
    public static final int DEFAULT_PORT = 8910;

    private static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);
    private static final Map<String, String> CODE_PREFIX = Map.of("products", "SP", "customers", "KH",
            "invoices", "HD", "orders", "DH", "returns", "TH", "payments", "TT");

    private final HttpServer http;
    private final ObjectNode retailer;
    private final ObjectNode settings;
    /** The seed's and the stored lists, by the first segment of their path ("products", "customers"...). */
    private final Map<String, List<ObjectNode>> lists = new HashMap<>();
    private final Map<Long, String> passwords = new HashMap<>();
    private final Map<Long, JsonNode> privileges = new HashMap<>();
    /** The Authentication each login returned, by its SessionId and by its BearerToken. */
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private long lastId;
    /** The uploaded image files, served under /files/. */
    private final Path files;
    /** The URLs of the images uploaded under each SessionUpload, until a product is created with it. */
    private final Map<String, List<String>> uploads = new HashMap<>();

    private ShopServer(HttpServer http, ObjectNode seed) throws IOException {
        this.http = http;
        files = Files.createTempDirectory("shop-files");
        retailer = (ObjectNode) seed.remove("retailer");
        settings = (ObjectNode) seed.remove("settings");
        for (Map.Entry<String, JsonNode> list : seed.properties()) {
            List<ObjectNode> items = new ArrayList<>();
            for (JsonNode item : list.getValue()) {
                items.add((ObjectNode) item);
                lastId = Math.max(lastId, item.path("Id").asLong());
                for (JsonNode unit : item.path("ProductUnits")) lastId = Math.max(lastId, unit.path("Id").asLong());
            }
            lists.put(list.getKey(), items);
        }
        String today = LocalDateTime.now().withNano(0).toString();
        for (ObjectNode order : list("orders")) {
            // the seed's orders are made today, so that the day's list shows them
            if (!order.has("PurchaseDate")) order.put("PurchaseDate", today).put("ModifiedDate", today);
        }
        for (ObjectNode user : list("users")) {
            passwords.put(user.path("Id").asLong(), user.remove("Password").asText());
            privileges.put(user.path("Id").asLong(), user.remove("Privilege"));
        }
        http.createContext("/", this::handle);
    }

    /** Starts a server with a fresh copy of the seed on localhost; port 0 takes any free port. */
    public static ShopServer start(int port) throws IOException {
        ObjectNode seed;
        try (InputStream in = ShopServer.class.getResourceAsStream("seed.json")) {
            seed = (ObjectNode) JSON.readTree(in);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ShopServer server = new ShopServer(http, seed);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base URL to give the app's server setting. */
    public String url() {
        return "http://localhost:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = start(Integer.getInteger("server.port", DEFAULT_PORT));
        System.out.println("Shop server stand-in at " + server.url() + " (shop \"" + server.retailer.path("Code").asText()
                + "\", users admin/123456 and thungan/123456); Ctrl-C stops it");
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && (path.equals("/auth/credentials") || path.equals("/auth"))) {
                login(ex);
                return;
            }
            if (method.equals("GET") && path.startsWith("/files/")) {
                Path file = files.resolve(path.substring("/files/".length())).normalize();
                if (!file.startsWith(files) || !Files.isRegularFile(file)) {
                    error(ex, 404, "NotFound", "Không tìm thấy " + path);
                    return;
                }
                byte[] bytes = Files.readAllBytes(file);
                ex.getResponseHeaders().set("Content-Type", "image/jpeg");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
                return;
            }
            ObjectNode auth = session(ex);
            if (auth == null) {
                error(ex, 401, "Unauthorized", "Phiên đăng nhập đã hết hạn, vui lòng đăng nhập lại");
                return;
            }
            ObjectNode user = find(list("users"), auth.path("UserId").asLong());
            if (path.startsWith("/branchs/branchtakingaddress")) {
                pickupAddresses(ex, method, path);
                return;
            }
            switch (method + " " + path) {
                case "GET /currentSession":
                    ObjectNode session = JSON.createObjectNode();
                    session.set("User", user);
                    session.set("Privilege", privileges.get(user.path("Id").asLong()));
                    reply(ex, 200, session);
                    return;
                case "GET /users/currentuser":
                    reply(ex, 200, user);
                    return;
                case "GET /retailers/current":
                    reply(ex, 200, retailer);
                    return;
                case "GET /setting/pos":
                    reply(ex, 200, settings);
                    return;
                case "GET /branchs/currentBranch":
                    reply(ex, 200, list("branchs").get(0));
                    return;
                case "POST /users/logout":
                    sessions.remove(auth.path("SessionId").asText());
                    sessions.remove(auth.path("BearerToken").asText());
                    reply(ex, 200, JSON.createObjectNode());
                    return;
                case "GET /products/sync":
                    String branchId = query.get("BranchId");
                    if (branchId != null && find(list("branchs"), Long.parseLong(branchId)) == null) {
                        error(ex, 400, "BranchNotFound", "Chi nhánh không tồn tại");
                        return;
                    }
                    reply(ex, 200, page(productRows(), query));
                    return;
                case "GET /customers/group":
                    // the retailer's customer groups, each with its customers (CustomerGroupDetails)
                    reply(ex, 200, page(list("customergroups"), query));
                    return;
                case "GET /customers/sync":
                case "GET /pricebooks/items/sync":
                case "GET /users/roles":
                    reply(ex, 200, page(list(path.equals("/customers/sync") ? "customers"
                            : path.equals("/users/roles") ? "users" : "pricebookitems"), query));
                    return;
                case "POST /invoices":
                    JsonNode body = JSON.readTree(ex.getRequestBody());
                    reply(ex, 200, saveInvoice((ObjectNode) (body.has("Invoice") ? body.get("Invoice") : body)));
                    return;
                case "POST /orders": {
                    JsonNode sentOrder = JSON.readTree(ex.getRequestBody());
                    ObjectNode upload = (ObjectNode) (sentOrder.has("OrderUpload") ? sentOrder.get("OrderUpload") : sentOrder);
                    ObjectNode edited = find(list("orders"), upload.path("Id").asLong());
                    reply(ex, 200, edited != null ? updateOrder(edited, upload, Boolean.parseBoolean(query.get("Complete")))
                            : saveOrder(upload));
                    return;
                }
                case "POST /invoices/sync":
                case "POST /orders/sync":
                    ArrayNode synced = JSON.createArrayNode();
                    for (JsonNode item : JSON.readTree(ex.getRequestBody()).path("Items")) {
                        ObjectNode saved = path.startsWith("/invoices") ? saveInvoice((ObjectNode) item) : saveOrder((ObjectNode) item);
                        synced.addObject().put("LocalId", item.path("Id").asLong())
                                .put("Id", saved.path("Id").asLong()).put("Code", saved.path("Code").asText());
                    }
                    reply(ex, 200, synced);
                    return;
                case "POST /salepromotions/available":
                    reply(ex, 200, availablePromotions(JSON.readTree(ex.getRequestBody())));
                    return;
                case "POST /file/upload":
                    reply(ex, 200, upload(ex, query));
                    return;
                case "POST /trademark":
                    reply(ex, 200, JSON.createObjectNode().set("Data", store("trademark", (ObjectNode) JSON.readTree(ex.getRequestBody()))));
                    return;
                case "POST /productImages":
                    ArrayNode saved = JSON.createArrayNode();
                    for (JsonNode image : JSON.readTree(ex.getRequestBody()).path("ProductImages")) {
                        saved.add(addImage(find(list("products"), image.path("ProductId").asLong()), image.path("Image").asText()));
                    }
                    reply(ex, 200, saved);
                    return;
                case "POST /products":
                    reply(ex, 200, saveProduct((ObjectNode) JSON.readTree(ex.getRequestBody()), query.get("SessionUpload")));
                    return;
                case "GET /currencies/list":
                    reply(ex, 200, page(list("currencies"), query));
                    return;
                case "POST /currencies/updateSetting":
                    for (JsonNode currency : JSON.readTree(ex.getRequestBody()).path("Currencies")) {
                        store("currencies", (ObjectNode) currency);
                    }
                    reply(ex, 200, JSON.createObjectNode());
                    return;
                case "POST /payments":
                    pay(ex, user, (ObjectNode) JSON.readTree(ex.getRequestBody()));
                    return;
                case "POST /returns":
                case "POST /returns/saveExchange": {
                    // a Return, or a ReturnDone {Return, Invoice} with the exchange invoice
                    JsonNode sent = JSON.readTree(ex.getRequestBody());
                    ObjectNode ret = (ObjectNode) (sent.has("Return") ? sent.get("Return") : sent);
                    String refused = refuseReturn(ret);
                    if (refused != null) {
                        error(ex, 400, "InvalidReturn", refused);
                    } else if (sent.has("Invoice")) {
                        ObjectNode exchange = saveInvoice((ObjectNode) sent.get("Invoice"));
                        ObjectNode reply = JSON.createObjectNode();
                        reply.set("Return", saveReturn(ret, exchange));
                        reply.set("Invoice", exchange);
                        reply(ex, 200, reply);
                    } else {
                        reply(ex, 200, saveReturn(ret, null));
                    }
                    return;
                }
                default:
            }
            if (method.equals("GET") && path.startsWith("/printTemplates/v2/")) {
                // the branch's print templates of the kinds asked for: Types=4, or several as Types=1,2
                if (find(list("branchs"), Long.parseLong(path.substring("/printTemplates/v2/".length()))) == null) {
                    error(ex, 400, "BranchNotFound", "Chi nhánh không tồn tại");
                    return;
                }
                List<String> types = List.of(query.getOrDefault("Types", "").split(","));
                List<ObjectNode> templates = new ArrayList<>();
                for (ObjectNode template : list("printtemplates")) {
                    if (types.contains(template.path("Type").asText())) templates.add(template);
                }
                reply(ex, 200, page(templates, query));
                return;
            }
            String[] segments = path.substring(1).split("/");
            if (method.equals("GET") && path.matches("/customers/\\d+/unpaid")) {
                reply(ex, 200, page(unpaid(Long.parseLong(segments[1])), query));
                return;
            }
            String name = segments[0];
            List<ObjectNode> rows = name.equals("products") ? productRows() : list(name);
            if (method.equals("GET") && segments.length == 1 && DOCUMENT_DATE.containsKey(name)) {
                reply(ex, 200, documents(name, query, user.path("Id").asLong()));
            } else if (method.equals("GET") && segments.length == 1) {
                reply(ex, 200, page(rows, query));
            } else if (method.equals("GET") && segments.length == 2 && segments[1].matches("\\d+")
                    && find(rows, Long.parseLong(segments[1])) != null) {
                reply(ex, 200, find(rows, Long.parseLong(segments[1])));
            } else if (method.equals("POST") && segments.length == 1) {
                reply(ex, 200, store(name, (ObjectNode) JSON.readTree(ex.getRequestBody())));
            } else {
                error(ex, 404, "NotFound", "Không tìm thấy " + path);
            }
        } catch (Exception e) {
            error(ex, 500, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }

    /**
     * POST /file/upload, multipart: keeps each file (served under /files/) and gives it to the product of the ProductId,
     * or keeps it under the SessionUpload for the product created with it. Answers the SessionUpload.
     */
    private ObjectNode upload(HttpExchange ex, Map<String, String> query) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = ex.getRequestBody().readAllBytes();
        String session = query.getOrDefault("SessionUpload", UUID.randomUUID().toString());
        ObjectNode product = query.containsKey("ProductId") ? find(list("products"), Long.parseLong(query.get("ProductId"))) : null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            if (headers.contains("filename=")) {
                String name = ++lastId + "_" + headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1").replaceAll("[^A-Za-z0-9._-]", "_");
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                content.write(body, headersEnd + 4, next - 2 - (headersEnd + 4));
                Files.write(files.resolve(name), content.toByteArray());
                String url = url() + "files/" + name;
                if (product != null) {
                    addImage(product, url);
                } else {
                    uploads.computeIfAbsent(session, k -> new ArrayList<>()).add(url);
                }
            }
            start = next;
        }
        return JSON.createObjectNode().put("SessionUpload", session);
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Adds an image to the product's ListImage; the image row it made. */
    private ObjectNode addImage(ObjectNode product, String url) {
        ObjectNode image = JSON.createObjectNode().put("Id", ++lastId).put("ProductId", product.path("Id").asLong()).put("Image", url);
        (product.get("ListImage") instanceof ArrayNode ? (ArrayNode) product.get("ListImage") : product.putArray("ListImage")).add(image);
        return image;
    }

    /**
     * POST /products: a product ({Product, ListPriceBookDetail} when it comes with its price-book prices). A new one is
     * active and gets the images uploaded under its SessionUpload; an update keeps the product's images.
     */
    private ObjectNode saveProduct(ObjectNode body, String session) {
        ObjectNode product = body.has("Product") ? (ObjectNode) body.get("Product") : body;
        ObjectNode stored = find(list("products"), product.path("Id").asLong());
        if (stored == null) {
            product.put("IsActive", true);
            product.remove("ListImage");
        } else if (stored.has("ListImage")) {
            product.set("ListImage", stored.get("ListImage"));
        }
        // the full name is the name and the attribute values, "Áo thun - Xanh", whatever name the app last held
        StringBuilder fullName = new StringBuilder(product.path("Name").asText());
        for (JsonNode attribute : product.path("ProductAttributes")) fullName.append(" - ").append(attribute.path("Value").asText());
        product.put("FullName", fullName.toString());
        store("products", product);
        for (String url : uploads.getOrDefault(session, List.of())) addImage(product, url);
        uploads.remove(session);
        for (JsonNode price : body.path("ListPriceBookDetail")) {
            list("pricebookitems").add(JSON.createObjectNode().put("PriceBookId", price.path("PriceBookId").asLong())
                    .put("ProductId", product.path("Id").asLong()).put("Price", price.path("Price").asDouble()));
        }
        // the reply carries no units or shelves: the app adds its own to the product it stores
        return product.deepCopy().without(List.of("ProductUnits", "ProductShelves"));
    }

    /** POST /auth/credentials: the Retailer header names the shop, the Login body the user and password. */
    private void login(HttpExchange ex) throws IOException {
        JsonNode login = JSON.readTree(ex.getRequestBody());
        if (!retailer.path("Code").asText().equalsIgnoreCase(ex.getRequestHeaders().getFirst("Retailer"))) {
            error(ex, 401, "RetailerNotFound", "Cửa hàng không tồn tại");
            return;
        }
        for (ObjectNode user : list("users")) {
            if (user.path("UserName").asText().equalsIgnoreCase(text(login, "UserName"))
                    && passwords.get(user.path("Id").asLong()).equals(text(login, "Password"))) {
                ObjectNode auth = JSON.createObjectNode()
                        .put("SessionId", UUID.randomUUID().toString().replace("-", ""))
                        .put("BearerToken", UUID.randomUUID().toString())
                        .put("UserId", user.path("Id").asLong())
                        .put("RetailerId", retailer.path("Id").asLong());
                sessions.put(auth.path("SessionId").asText(), auth);
                sessions.put(auth.path("BearerToken").asText(), auth);
                ex.getResponseHeaders().add("Set-Cookie", "ss-id=" + auth.path("SessionId").asText() + "; Path=/");
                reply(ex, 200, auth);
                return;
            }
        }
        error(ex, 401, "InvalidCredentials", "Tên đăng nhập hoặc mật khẩu không đúng");
    }

    /**
     * GET /branchs/branchtakingaddressV2/{BranchId}: the branch's pickup addresses; POST /branchs/branchtakingaddress:
     * adds one (a BranchTakingAddress) to the current branch and replies {"Results": the stored address}.
     */
    private void pickupAddresses(HttpExchange ex, String method, String path) throws IOException {
        if (method.equals("GET") && path.startsWith("/branchs/branchtakingaddressV2/")) {
            long branchId = Long.parseLong(path.substring(path.lastIndexOf('/') + 1));
            List<ObjectNode> rows = new ArrayList<>();
            for (ObjectNode row : list("pickupaddresses")) if (row.path("BranchId").asLong() == branchId) rows.add(row);
            reply(ex, 200, page(rows, Map.of()));
        } else if (method.equals("POST") && path.equals("/branchs/branchtakingaddress")) {
            ObjectNode address = (ObjectNode) JSON.readTree(ex.getRequestBody());
            address.put("BranchId", list("branchs").get(0).path("Id").asLong());
            ObjectNode reply = JSON.createObjectNode();
            reply.set("Results", store("pickupaddresses", address));
            reply(ex, 200, reply);
        } else {
            error(ex, 404, "NotFound", "Không tìm thấy " + path);
        }
    }

    /** The Authentication of the session that the request carries, or null. */
    private ObjectNode session(HttpExchange ex) {
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (bearer != null && sessions.containsKey(bearer.replaceFirst("^Bearer ", ""))) {
            return sessions.get(bearer.replaceFirst("^Bearer ", ""));
        }
        for (String cookies : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair[0].equals("ss-id") && pair.length == 2 && sessions.containsKey(pair[1])) {
                    return sessions.get(pair[1]);
                }
            }
        }
        return null;
    }

    /** What an invoice leaves to pay: its Total (or SubTotal) less its TotalPayment. */
    private static double rest(JsonNode invoice) {
        return invoice.path("Total").asDouble(invoice.path("SubTotal").asDouble()) - invoice.path("TotalPayment").asDouble();
    }

    /** GET /customers/{id}/unpaid: the customer's invoices with a rest to pay, the oldest first, as UnpaidInvoice. */
    private List<ObjectNode> unpaid(long customerId) {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode invoice : list("invoices")) {
            if (invoice.path("CustomerId").asLong() != customerId || rest(invoice) <= 0) continue;
            rows.add(JSON.createObjectNode().put("Id", invoice.path("Id").asLong()).put("Code", invoice.path("Code").asText())
                    .put("PurchaseDate", invoice.path("PurchaseDate").asText()).put("UnPaid", rest(invoice))
                    .put("IsUsePriceCod", invoice.path("UsingCod").asInt() == 1)
                    .put("DeliveryStatus", invoice.path("DeliveryDetail").path("Status").asInt()));
        }
        rows.sort(Comparator.comparing(row -> row.path("PurchaseDate").asText()));
        return rows;
    }

    /**
     * POST /payments: a customer's payment. Each part with an InvoiceId is paid on that invoice of the customer (no
     * more than its rest; a COD invoice paid in full is marked delivered when CompleteCodPayments asks), the whole
     * amount lowers the customer's debt, and the receipt is kept with a code and returned.
     */
    private void pay(HttpExchange ex, ObjectNode user, ObjectNode receipt) throws IOException {
        ObjectNode customer = find(list("customers"), receipt.path("CustomerId").asLong());
        double amount = 0;
        for (JsonNode part : receipt.path("Payments")) {
            ObjectNode invoice = find(list("invoices"), part.path("InvoiceId").asLong());
            if (part.path("InvoiceId").asLong() != 0 && (invoice == null || customer == null
                    || invoice.path("CustomerId").asLong() != customer.path("Id").asLong()
                    || part.path("Amount").asDouble() > rest(invoice) + 0.5)) {
                error(ex, 400, "InvalidInvoice", "Hóa đơn không còn nợ số tiền này");
                return;
            }
            amount += part.path("Amount").asDouble();
        }
        if (customer == null || amount <= 0) {
            error(ex, 400, "InvalidPayment", customer == null ? "Khách hàng không tồn tại" : "Chưa nhập số tiền thanh toán");
            return;
        }
        for (JsonNode part : receipt.path("Payments")) {
            ObjectNode invoice = find(list("invoices"), part.path("InvoiceId").asLong());
            if (invoice == null) continue;
            ((ObjectNode) part).put("InvoiceCode", invoice.path("Code").asText());
            invoice.put("TotalPayment", invoice.path("TotalPayment").asDouble() + part.path("Amount").asDouble());
            if (receipt.path("CompleteCodPayments").asBoolean() && invoice.path("UsingCod").asInt() == 1 && rest(invoice) <= 0.5) {
                (invoice.get("DeliveryDetail") instanceof ObjectNode delivery ? delivery : invoice.putObject("DeliveryDetail"))
                        .put("Status", 3);
            }
        }
        customer.put("Debt", customer.path("Debt").asDouble() - amount);
        receipt.put("Amount", amount).put("CustomerName", customer.path("Name").asText()).put("SoldById", user.path("Id").asLong());
        reply(ex, 200, store("payments", receipt));
    }

    /** The products as the branch sync gets them: each product, then each of its units as a product of its own. */
    private List<ObjectNode> productRows() {
        List<ObjectNode> rows = new ArrayList<>();
        for (ObjectNode product : list("products")) {
            if (!product.has("FullName")) product.put("FullName", product.path("Name").asText());
            rows.add(product);
            for (JsonNode unit : product.path("ProductUnits")) {
                ObjectNode row = product.deepCopy();
                row.setAll((ObjectNode) unit);
                row.put("FullName", product.path("FullName").asText() + " (" + unit.path("Unit").asText() + ")");
                row.put("MasterUnitId", product.path("Id").asLong());
                row.put("Cost", product.path("Cost").asDouble() * unit.path("ConversionValue").asDouble(1));
                row.put("OnHand", Math.floor(product.path("OnHand").asDouble() / unit.path("ConversionValue").asDouble(1)));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The AppResponse envelope of one page: PageNum (from 1) and PageSize, or skip and top, when sent. */
    private static ObjectNode page(List<ObjectNode> rows, Map<String, String> query) {
        int from = 0;
        int count = rows.size();
        if (query.containsKey("PageSize")) {
            count = Integer.parseInt(query.get("PageSize"));
            from = (Math.max(1, Integer.parseInt(query.getOrDefault("PageNum", "1"))) - 1) * count;
        } else if (query.containsKey("top")) {
            count = Integer.parseInt(query.get("top"));
            from = Integer.parseInt(query.getOrDefault("skip", "0"));
        }
        ObjectNode envelope = JSON.createObjectNode();
        ArrayNode data = envelope.putArray("Data");
        for (int i = from; i < Math.min(rows.size(), from + count); i++) data.add(rows.get(i));
        envelope.put("Total", rows.size());
        return envelope;
    }

    /** The date field of each kind of document, by which its list is ordered (newest first) and limited. */
    private static final Map<String, String> DOCUMENT_DATE = Map.of("invoices", "PurchaseDate", "orders", "PurchaseDate",
            "returns", "ReturnDate");

    /**
     * A page of invoices, orders or returns: those of the branches in BranchIds (a document that names no branch is
     * in every one), in the Status list (a document
     * without one is complete, 1), whose Code contains Code, whose customer (name, code or phone) contains
     * CustomerKey, whose code or customer contains SearchKey, dated from StartDate to EndDate, and with
     * IsReturnAllData=false only the user's own (or those without a seller), with IsAllReturned=0 no invoice returned whole, passing the filter and modified since ModifiedDate. Data starts with a summary row (the matching count and total
     * amount), then the page of documents, newest first.
     */
    private ObjectNode documents(String name, Map<String, String> query, long userId) {
        String dateField = DOCUMENT_DATE.get(name);
        List<ObjectNode> rows = new ArrayList<>();
        double total = 0;
        for (ObjectNode row : list(name)) {
            String date = row.path(dateField).asText(row.path("CreatedDate").asText());
            if ((!row.has("BranchId") || matches(query, "BranchIds", row.path("BranchId").asText()))
                    && matches(query, "Status", row.path("Status").asText("1"))
                    && contains(query.get("Code"), row.path("Code"))
                    && contains(query.get("CustomerKey"), row.path("CustomerName"), row.path("CustomerCode"), row.path("ContactNumber"))
                    && contains(query.get("SearchKey"), row.path("Code"), row.path("CustomerName"))
                    && (!query.containsKey("StartDate") || query.get("StartDate").isEmpty() || date.compareTo(query.get("StartDate")) >= 0)
                    && (!query.containsKey("EndDate") || query.get("EndDate").isEmpty() || date.compareTo(query.get("EndDate")) <= 0)
                    && (!"false".equals(query.get("IsReturnAllData")) || row.path("SoldById").asLong() == 0 || row.path("SoldById").asLong() == userId)
                    && filter(query.get("filter"), row)
                    && (!"0".equals(query.get("IsAllReturned")) || !allReturned(row))
                    && (query.get("ModifiedDate") == null || row.path("ModifiedDate").asText(date).compareTo(query.get("ModifiedDate")) >= 0)) {
                rows.add(row);
                total += row.path("Total").asDouble(row.path("ReturnTotal").asDouble());
            }
        }
        rows.sort((a, b) -> b.path(dateField).asText().compareTo(a.path(dateField).asText()));
        ObjectNode envelope = page(rows, query);
        ArrayNode documents = (ArrayNode) envelope.remove("Data");
        ArrayNode data = envelope.putArray("Data");
        data.addObject().put("Id", 0).put("Total", total);
        data.addAll(documents);
        return envelope;
    }

    /** Whether every line of an invoice has been returned (its ReturnQuantity reached its Quantity). */
    private static boolean allReturned(ObjectNode invoice) {
        if (!invoice.has("InvoiceDetails")) return false;
        for (JsonNode line : invoice.path("InvoiceDetails")) {
            if (line.path("ReturnQuantity").asDouble() < line.path("Quantity").asDouble()) return false;
        }
        return true;
    }

    /** Whether the row passes an OData-like filter of "Field eq N" and "Field ne N" terms joined by "and". */
    private static boolean filter(String filter, ObjectNode row) {
        if (filter == null || filter.isEmpty()) return true;
        for (String term : filter.split(" and ")) {
            String[] parts = term.trim().split(" ");
            String value = parts[0].equals("CreatedBy") ? row.path("SoldById").asText(row.path("CreatedBy").asText())
                    : row.path(parts[0]).asText(parts[0].equals("Status") ? "1" : "");
            if (parts.length == 3 && parts[1].equals("eq") != value.equals(parts[2])) return false;
        }
        return true;
    }

    /** Whether the query leaves out the key (or sends it empty) or lists the value among its comma-separated values. */
    private static boolean matches(Map<String, String> query, String key, String value) {
        String wanted = query.get(key);
        return wanted == null || wanted.isEmpty() || List.of(wanted.split(",")).contains(value);
    }

    /** Whether the search text is missing or empty, or one of the fields contains it, case aside. */
    private static boolean contains(String text, JsonNode... fields) {
        if (text == null || text.isEmpty()) return true;
        for (JsonNode field : fields) {
            if (field.asText().toLowerCase().contains(text.toLowerCase())) return true;
        }
        return false;
    }


    /**
     * Saves an edited order from its OrderUpload: its lines, customer, discount, surcharges, note and the payment made
     * now, and the price book its Extra names (else it keeps its own); with Complete the order is finished (status 3).
     */
    private ObjectNode updateOrder(ObjectNode order, ObjectNode upload, boolean complete) throws IOException {
        ArrayNode details = JSON.createArrayNode();
        double subTotal = 0;
        for (JsonNode line : upload.path("InvoiceDetailWrappers")) {
            ObjectNode detail = details.addObject();
            JsonNode old = null;
            for (JsonNode oldLine : order.path("OrderDetails")) {
                if (oldLine.path("ProductId").asLong() == line.path("ProductId").asLong()) old = oldLine;
            }
            double price = line.path("Price").asDouble();
            double lineTotal = line.path("Quantity").asDouble() * (price - line.path("Discount").asDouble());
            detail.put("Id", old != null ? old.path("Id").asLong() : ++lastId)
                    .put("OrderId", order.path("Id").asLong())
                    .put("ProductId", line.path("ProductId").asLong())
                    .put("ProductCode", line.path("ProductCode").asText(old == null ? "" : old.path("ProductCode").asText()))
                    .put("ProductName", line.path("ProductName").asText(old == null ? "" : old.path("ProductName").asText()))
                    .put("Quantity", line.path("Quantity").asDouble())
                    .put("Price", price)
                    .put("Discount", line.path("Discount").asDouble())
                    .put("Note", line.path("Note").asText(""))
                    .put("SubTotal", lineTotal)
                    .put("DeliveryQty", old == null ? 0 : old.path("DeliveryQty").asDouble());
            detail.put("ProductSName", detail.path("ProductName").asText());
            subTotal += lineTotal;
        }
        order.set("OrderDetails", details);
        if (upload.has("CustomerId")) {
            long customerId = upload.path("CustomerId").asLong();
            ObjectNode customer = find(list("customers"), customerId);
            order.put("CustomerId", customerId).put("CustomerName", customer == null ? "" : customer.path("Name").asText());
        }
        double discount = upload.path("Discount").asDouble(order.path("Discount").asDouble());
        double surcharge = 0;
        for (JsonNode line : upload.path("InvoiceOrderSurcharges")) surcharge += line.path("SurValue").asDouble();
        if (upload.has("InvoiceOrderSurcharges")) order.set("InvoiceOrderSurcharges", upload.get("InvoiceOrderSurcharges"));
        if (upload.has("Description")) order.set("Description", upload.get("Description"));
        JsonNode priceBook = JSON.readTree(upload.path("Extra").asText("{}")).path("PriceBookId");
        if (priceBook.has("Id")) order.put("PriceBookId", priceBook.path("Id").asLong());
        order.put("PricebookName", priceBookName(order.path("PriceBookId").asLong()));
        ArrayNode payments = order.has("Payments") ? (ArrayNode) order.get("Payments") : order.putArray("Payments");
        double paid = order.path("TotalPayment").asDouble();
        for (JsonNode payment : upload.path("Payments")) {
            if (payment.path("Amount").asDouble() <= 0) continue;
            ObjectNode stored = payment.deepCopy();
            stored.put("Id", ++lastId).put("Status", 0).put("InvoiceId", 0);
            payments.add(stored);
            paid += payment.path("Amount").asDouble();
        }
        order.put("SubTotal", subTotal).put("Discount", discount).put("DiscountValue", discount)
                .put("Surcharge", surcharge).put("Total", subTotal - discount + surcharge).put("TotalPayment", paid)
                .put("ModifiedDate", LocalDateTime.now().withNano(0).toString());
        if (complete) order.put("Status", 3);
        return order;
    }

    /**
     * Keeps a paid invoice (from the counter or uploaded after an offline sale): its lines' and its own totals, what
     * was paid, and what is left unpaid added to the customer's debt.
     */
    private ObjectNode saveInvoice(ObjectNode sent) {
        ObjectNode invoice = withValues(sent);
        double subTotal = 0;
        for (JsonNode line : invoice.path("InvoiceDetails")) {
            double lineTotal = line.path("Quantity").asDouble() * (line.path("Price").asDouble() - line.path("Discount").asDouble());
            // each line gets its own id, by which a return names it (ReturnQuantity counts what was returned)
            ((ObjectNode) line).put("SubTotal", lineTotal).put("Id", ++lastId);
            subTotal += lineTotal;
        }
        double total = subTotal - invoice.path("Discount").asDouble() + invoice.path("Surcharge").asDouble();
        double paid = 0;
        for (JsonNode payment : invoice.path("Payments")) paid += payment.path("Amount").asDouble();
        invoice.put("SubTotal", subTotal).put("Total", total).put("TotalPayment", paid).put("Status", 1);
        ObjectNode customer = find(list("customers"), invoice.path("CustomerId").asLong());
        if (customer != null) {
            invoice.put("CustomerName", customer.path("Name").asText()).put("CustomerCode", customer.path("Code").asText());
            invoice.put("CustomerOldDebt", customer.path("Debt").asDouble());
            customer.put("Debt", customer.path("Debt").asDouble() + Math.max(0, total - paid));
            invoice.put("CustomerDebt", customer.path("Debt").asDouble());
        }
        deliverOrder(invoice);
        invoice.remove("Id");
        return store("invoices", invoice);
    }

    /** Why a return can't be kept: no line, no sold invoice of its InvoiceId, or more returned than was sold; else null. */
    private String refuseReturn(ObjectNode ret) {
        ObjectNode sold = find(list("invoices"), ret.path("InvoiceId").asLong());
        if (ret.path("InvoiceId").asLong() != 0 && sold == null) return "Hóa đơn không tồn tại";
        double quantity = 0;
        for (JsonNode line : ret.path("ReturnDetails")) {
            JsonNode soldLine = soldLine(sold, line);
            if (soldLine != null && soldLine.path("ReturnQuantity").asDouble() + line.path("Quantity").asDouble()
                    > soldLine.path("Quantity").asDouble()) {
                return "Số lượng trả vượt quá số lượng đã mua: " + soldLine.path("ProductName").asText();
            }
            quantity += line.path("Quantity").asDouble();
        }
        return quantity > 0 ? null : "Phiếu trả hàng chưa có hàng hóa";
    }

    /** The sold invoice's line that a return line gives back: by its InvoiceDetailId, or by its ProductId. */
    private static JsonNode soldLine(ObjectNode sold, JsonNode line) {
        if (sold == null) return null;
        for (JsonNode soldLine : sold.path("InvoiceDetails")) {
            if (line.path("InvoiceDetailId").asLong() != 0 ? soldLine.path("Id").asLong() == line.path("InvoiceDetailId").asLong()
                    : soldLine.path("ProductId").asLong() == line.path("ProductId").asLong()) return soldLine;
        }
        return null;
    }

    /**
     * Keeps a return: its lines' and its own totals (ReturnTotal: the lines at their sell price, less ReturnDiscount,
     * plus Surcharge), what was paid back, each returned quantity added to the sold invoice's line (ReturnQuantity), and
     * what is returned and not paid back (less ReturnFee) taken off the customer's debt; with an exchange invoice
     * (NewInvoiceId), that first pays what the invoice leaves unpaid.
     */
    private ObjectNode saveReturn(ObjectNode sent, ObjectNode exchange) {
        ObjectNode ret = withValues(sent);
        ObjectNode sold = find(list("invoices"), ret.path("InvoiceId").asLong());
        // a sold line of which nothing is given back is no line of the return
        for (java.util.Iterator<JsonNode> lines = ret.path("ReturnDetails").elements(); lines.hasNext(); ) {
            if (lines.next().path("Quantity").asDouble() <= 0) lines.remove();
        }
        double subTotal = 0;
        for (JsonNode line : ret.path("ReturnDetails")) {
            double lineTotal = line.path("Quantity").asDouble() * line.path("SellPrice").asDouble();
            ((ObjectNode) line).put("SubTotal", lineTotal);
            subTotal += lineTotal;
            JsonNode soldLine = soldLine(sold, line);
            if (soldLine != null) {
                ((ObjectNode) soldLine).put("ReturnQuantity", soldLine.path("ReturnQuantity").asDouble() + line.path("Quantity").asDouble());
            }
        }
        double total = subTotal - ret.path("ReturnDiscount").asDouble() + ret.path("Surcharge").asDouble();
        double paid = 0;
        for (JsonNode payment : ret.path("Payments")) paid += payment.path("Amount").asDouble();
        if (!ret.has("ReturnDate")) ret.put("ReturnDate", LocalDateTime.now().withNano(0).toString());
        ret.put("SubTotal", subTotal).put("ReturnTotal", total).put("TotalPayment", paid).put("Status", 1);
        if (sold != null) ret.put("InvoiceCode", sold.path("Code").asText());
        double credit = total - ret.path("ReturnFee").asDouble() - paid;
        if (exchange != null) {
            ret.put("NewInvoiceId", exchange.path("Id").asLong());
            exchange.put("TotalPayment", exchange.path("TotalPayment").asDouble() + Math.max(0, Math.min(credit, rest(exchange))));
        }
        ObjectNode customer = find(list("customers"), ret.path("CustomerId").asLong());
        if (customer != null) {
            ret.put("CustomerName", customer.path("Name").asText()).put("CustomerCode", customer.path("Code").asText());
            customer.put("Debt", customer.path("Debt").asDouble() - credit);
        }
        ret.remove("Id");
        return store("returns", ret);
    }

    /**
     * An invoice made from an order (OrderId) delivers the order's lines it holds, each invoice line naming its order
     * line (OrderDetailId); the order is finished (status 3) once all of it is delivered.
     */
    private void deliverOrder(ObjectNode invoice) {
        ObjectNode order = find(list("orders"), invoice.path("OrderId").asLong());
        if (order == null) return;
        boolean all = true;
        for (JsonNode detail : order.path("OrderDetails")) {
            double delivered = detail.path("DeliveryQty").asDouble();
            for (JsonNode line : invoice.path("InvoiceDetails")) {
                if (line.path("ProductId").asLong() == detail.path("ProductId").asLong()) {
                    ((ObjectNode) line).put("OrderDetailId", detail.path("Id").asLong());
                    delivered += line.path("Quantity").asDouble();
                }
            }
            ((ObjectNode) detail).put("DeliveryQty", delivered);
            if (delivered < detail.path("Quantity").asDouble()) all = false;
        }
        if (all) order.put("Status", 3);
    }

    /** Keeps an order: its lines (as a new order sends them, or as an offline one was kept), each with its ids, and its totals. */
    private ObjectNode saveOrder(ObjectNode sent) {
        ObjectNode order = withValues(sent);
        JsonNode lines = order.has("InvoiceDetailWrappers") ? order.remove("InvoiceDetailWrappers") : order.path("OrderDetails");
        double subTotal = 0;
        for (JsonNode line : lines) {
            double lineTotal = line.path("Quantity").asDouble() * (line.path("Price").asDouble() - line.path("Discount").asDouble());
            ((ObjectNode) line).put("SubTotal", lineTotal);
            subTotal += lineTotal;
        }
        double paid = 0;
        for (JsonNode payment : order.path("Payments")) paid += payment.path("Amount").asDouble();
        order.set("OrderDetails", lines);
        order.put("SubTotal", subTotal).put("Total", subTotal - order.path("Discount").asDouble())
                .put("TotalPayment", paid).put("Status", 1);
        ObjectNode customer = find(list("customers"), order.path("CustomerId").asLong());
        if (customer != null) order.put("CustomerName", customer.path("Name").asText());
        long priceBookId = order.path("PriceBookId").asLong();
        order.put("PriceBookId", priceBookId).put("PricebookName", priceBookName(priceBookId));
        order.remove("Id");
        store("orders", order);
        // each line its own id, the order's id and the product's short name, as an edited order's lines have them
        for (JsonNode line : lines) {
            ((ObjectNode) line).put("Id", ++lastId).put("OrderId", order.path("Id").asLong())
                    .put("ProductSName", line.path("ProductName").asText());
        }
        return order;
    }

    /** The name of a price book; the general one (0) is in no list. */
    private String priceBookName(long id) {
        ObjectNode book = find(list("pricebooks"), id);
        return book != null ? book.path("Name").asText() : "Bảng giá chung";
    }

    /**
     * The promotions each entity of a promotion check earns: a product line earns those of its product from their
     * least quantity, the invoice value those from their least value. The app asks only while the shop's settings
     * (UsePromotion, IsUsePromotionForOrder) turn promotions on.
     */
    private ArrayNode availablePromotions(JsonNode check) {
        ArrayNode replies = JSON.createArrayNode();
        for (JsonNode entity : check.path("Entites")) {
            ObjectNode reply = ((ObjectNode) entity).deepCopy();
            ArrayNode earned = reply.putArray("SalePromotions");
            for (ObjectNode promotion : list("salepromotions")) {
                boolean byProduct = promotion.has("ProductId");
                if (byProduct ? entity.has("ProductId") && entity.path("ProductId").asLong() == promotion.path("ProductId").asLong()
                        && entity.path("Quantity").asDouble() >= promotion.path("MinQuantity").asDouble()
                        : entity.has("InvoiceValue") && !entity.has("ProductId")
                        && entity.path("InvoiceValue").asDouble() >= promotion.path("MinInvoiceValue").asDouble()) {
                    earned.add(promotion);
                }
            }
            replies.add(reply);
        }
        return replies;
    }

    /** What the server keeps of a sent document: the fields it has values for. */
    private static ObjectNode withValues(ObjectNode sent) {
        ObjectNode copy = sent.deepCopy();
        copy.properties().removeIf(field -> field.getValue().isNull());
        return copy;
    }

    /** Stores a new object (an Id and a Code are given when it has none) or replaces the stored one of its Id. */
    public synchronized ObjectNode store(String name, ObjectNode item) {
        List<ObjectNode> items = lists.computeIfAbsent(name, k -> new ArrayList<>());
        long id = item.path("Id").asLong();
        for (int i = 0; i < items.size(); i++) {
            if (id > 0 && items.get(i).path("Id").asLong() == id) {
                items.set(i, item);
                return item;
            }
        }
        if (id <= 0) item.put("Id", id = ++lastId);
        if (item.path("Code").asText().isEmpty()) {
            String prefix = CODE_PREFIX.getOrDefault(name, name.substring(0, Math.min(2, name.length())).toUpperCase());
            item.put("Code", prefix + String.format("%06d", id));
        }
        items.add(item);
        return item;
    }

    private List<ObjectNode> list(String name) {
        return lists.getOrDefault(name, List.of());
    }

    private static ObjectNode find(List<ObjectNode> rows, long id) {
        for (ObjectNode row : rows) if (row.path("Id").asLong() == id) return row;
        return null;
    }

    /** A text field of a request body, its name compared without case. */
    private static String text(JsonNode body, String name) {
        for (Map.Entry<String, JsonNode> field : body.properties()) {
            if (field.getKey().equalsIgnoreCase(name)) return field.getValue().asText();
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void error(HttpExchange ex, int status, String code, String message) throws IOException {
        ObjectNode body = JSON.createObjectNode();
        body.putObject("ResponseStatus").put("ErrorCode", code).put("Message", message);
        reply(ex, status, body);
    }

    private static void reply(HttpExchange ex, int status, JsonNode body) throws IOException {
        byte[] bytes = JSON.writeValueAsBytes(body);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
