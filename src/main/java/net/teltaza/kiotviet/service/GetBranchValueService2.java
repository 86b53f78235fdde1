/*
 * Runs the whole branch sync on the IntentService's worker thread. start hands a
 * BranchValueReceiver bound to the caller's thread to the service through the intent, and
 * onHandleIntent reports to it in a fixed order: START, SHOW, then task lists, then one end
 * status, then DISMISS. All server data is first gathered into memory, paging where needed; only
 * after every fetch succeeded is each table replaced inside a single Realm transaction. An HTTP
 * 401 ends the run with STATUS_SESSION_ERROR, and any other IOException or RuntimeException ends
 * it with STATUS_FINISHED and "CB_ERROR" 1.
 */
package net.teltaza.kiotviet.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import net.teltaza.kiotviet.io.AppApi;
import net.teltaza.kiotviet.io.model.AppResponse;
import net.teltaza.kiotviet.io.model.BankAccount;
import net.teltaza.kiotviet.io.model.Category;
import net.teltaza.kiotviet.io.model.Customer;
import net.teltaza.kiotviet.io.model.CustomerGroup;
import net.teltaza.kiotviet.io.model.CustomerGroupDetail;
import net.teltaza.kiotviet.io.model.PriceBook;
import net.teltaza.kiotviet.io.model.PriceBookItem;
import net.teltaza.kiotviet.io.model.PrintingTemplate;
import net.teltaza.kiotviet.io.model.Product;
import net.teltaza.kiotviet.io.model.SaleChannel;
import net.teltaza.kiotviet.io.model.User;
import net.teltaza.kiotviet.receiver.BranchValueReceiver;
import net.teltaza.kiotviet.touch.R;
import net.teltaza.kiotviet.util.tasksdialogloading.TaskManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmModel;
import retrofit2.Call;
import retrofit2.Response;
import unnamed.ApiClientFactory;
import unnamed.SessionManager;

/**
 * Branch data sync: fetches the branch's products, categories, customers, price books and their items, sale channels,
 * bank accounts, users and print templates from the server into the local store, and reports its progress and the
 * list of its tasks to the BranchValueReceiver in the "arg_receiver" extra.
 */
public class GetBranchValueService2 extends IntentService {

    /**
     * Status codes double as ResultReceiver result codes; BranchValueReceiver sends
     * STATUS_RELOADED and STATUS_FINISHED to onResult through its default branch.
     */
    public static final int STATUS_START = 1;
    public static final int STATUS_SHOW = 2;
    /** The data was stored: the screens that wait for it reload (a failed sync ends on STATUS_FINISHED). */
    public static final int STATUS_RELOADED = 3;
    public static final int STATUS_SESSION_ERROR = 4;
    public static final int STATUS_DISMISS = 5;
    public static final int STATUS_FINISHED = 6;
    /** The list of the sync's tasks with their states ("arg_tasks"), sent as each task starts and at the end. */
    public static final int STATUS_TASKS = 7;

    /**
     * A page shorter than this ends paging. For example, 250 products take pages 1 (100), 2 (100)
     * and 3 (50); exactly 200 take a third call that returns 0.
     */
    private static final int PAGE_SIZE = 100;

    public GetBranchValueService2() {
        super("GetBranchValueService2");
    }

    /** Starts the sync; its progress comes to the callback on the calling thread. */
    public static void start(Context context, BranchValueReceiver.Callback callback) {
        // new Handler() binds to the calling thread's Looper, so start must run on a thread that
        // has one, and the callbacks run there.
        BranchValueReceiver receiver = new BranchValueReceiver(new Handler());
        receiver.callback = callback;
        Intent intent = new Intent(Intent.ACTION_SYNC, null, context, GetBranchValueService2.class);
        // A ResultReceiver is Parcelable, so it can travel as an intent extra to the service.
        intent.putExtra("arg_receiver", receiver);
        ServiceStarter.start(context, intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra can be missing; send then drops every report.
        ResultReceiver receiver = intent.getParcelableExtra("arg_receiver");
        send(receiver, STATUS_START, null);
        send(receiver, STATUS_SHOW, null);
        AppApi api = ApiClientFactory.createRetrofit(this, false).create(AppApi.class);
        long branchId = SessionManager.getBranchId(this);
        Bundle result = new Bundle();
        // Task names come from the sync_tasks array; report moves through indexes 0 to 4 as the
        // stages begin.
        TaskManager tasks = new TaskManager(getResources().getStringArray(R.array.sync_tasks));
        try {
            report(receiver, tasks, 0);
            List<Product> products = new ArrayList<>();
            fetchPages(page -> api.getProductByBranch(branchId, page, PAGE_SIZE), products);
            report(receiver, tasks, 1);
            List<Customer> customers = new ArrayList<>();
            fetchPages(page -> api.getCustomers(page, PAGE_SIZE), customers);
            List<CustomerGroup> customerGroups = new ArrayList<>();
            fetch(api.getCustomerGroups(branchId), customerGroups);
            List<CustomerGroupDetail> customerGroupDetails = new ArrayList<>();
            // Each group's nested details are collected into one flat list so they can be stored
            // as their own table; a group without details is skipped.
            for (CustomerGroup group : customerGroups) {
                if (group.getCustomerGroupDetails() != null) customerGroupDetails.addAll(group.getCustomerGroupDetails());
            }
            report(receiver, tasks, 2);
            List<PriceBookItem> priceBookItems = new ArrayList<>();
            fetchPages(page -> api.getPriceBookDetail(branchId, page, PAGE_SIZE), priceBookItems);
            List<PriceBook> priceBooks = new ArrayList<>();
            fetch(api.getPriceBooks(branchId), priceBooks);
            // The default price book is added to the server's list so that it is written back
            // after replace deletes all price books.
            priceBooks.add(PriceBook.createDefault(this));
            report(receiver, tasks, 3);
            List<Category> categories = new ArrayList<>();
            fetch(api.getCategories(), categories);
            List<SaleChannel> saleChannels = new ArrayList<>();
            fetch(api.getSaleChannel(), saleChannels);
            List<BankAccount> bankAccounts = new ArrayList<>();
            fetch(api.getBankAccounts(), bankAccounts);
            List<User> users = new ArrayList<>();
            fetch(api.getUsers(branchId), users);
            List<PrintingTemplate> templates = new ArrayList<>();
            fetch(api.getPrintingTemplate(branchId, "1,2,3,4,10"), templates);
            report(receiver, tasks, 4);
            // Store writes happen only after every fetch succeeded, so a failed fetch leaves the
            // old data intact; an exception inside executeTransaction cancels the transaction,
            // which leaves the old data intact as well.
            try (Realm realm = Realm.getDefaultInstance()) {
                realm.executeTransaction(r -> {
                    replace(r, Product.class, products);
                    replace(r, Customer.class, customers);
                    replace(r, PriceBookItem.class, priceBookItems);
                    replace(r, Category.class, categories);
                    replace(r, PriceBook.class, priceBooks);
                    replace(r, SaleChannel.class, saleChannels);
                    replace(r, BankAccount.class, bankAccounts);
                    replace(r, User.class, users);
                    replace(r, CustomerGroup.class, customerGroups);
                    replace(r, CustomerGroupDetail.class, customerGroupDetails);
                    replace(r, PrintingTemplate.class, templates);
                });
            }
            // An index equal to the task count marks every task done.
            report(receiver, tasks, tasks.tasks.size());
            result.putInt("CB_ERROR", 0);
            send(receiver, STATUS_RELOADED, result);
        } catch (SessionExpiredException e) {
            reportFailure(receiver, tasks);
            send(receiver, STATUS_SESSION_ERROR, null);
        } catch (IOException | RuntimeException e) {
            reportFailure(receiver, tasks);
            result.putInt("CB_ERROR", 1);
            send(receiver, STATUS_FINISHED, result);
        }
        // DISMISS follows either outcome, after the end status.
        send(receiver, STATUS_DISMISS, null);
    }

    private interface Page<T> {
        Call<AppResponse<T>> call(int page);
    }

    /** Fetches page after page, until one comes back short. */
    private static <T> void fetchPages(Page<T> pages, List<T> into) throws IOException {
        int page = 1;
        // Keeps requesting while a page comes back full; a short, empty or null-data page stops
        // the loop.
        while (fetch(pages.call(page), into) == PAGE_SIZE) {
            page++;
        }
    }

    /** Adds the reply's items to the list and returns how many came. */
    private static <T> int fetch(Call<AppResponse<T>> call, List<T> into) throws IOException {
        Response<AppResponse<T>> response = call.execute();
        // 401 is checked before the success test so that an expired session is told apart from
        // other HTTP errors.
        if (response.code() == 401) throw new SessionExpiredException();
        // Any other failing code, or a missing body, aborts the whole sync as an I/O error.
        if (!response.isSuccessful() || response.body() == null) throw new IOException("HTTP " + response.code());
        List<T> data = response.body().getData();
        if (data == null) return 0;
        into.addAll(data);
        return data.size();
    }

    private static <T extends RealmModel> void replace(Realm realm, Class<T> type, List<T> items) {
        // Deleting first removes rows the server no longer returns; copyToRealmOrUpdate then
        // writes the fresh ones.
        realm.delete(type);
        realm.copyToRealmOrUpdate(items);
    }

    /** The task at this index starts (past the last: all are done), and the list goes to the receiver. */
    private static void report(ResultReceiver receiver, TaskManager tasks, int index) {
        tasks.start(index);
        sendTasks(receiver, tasks);
    }

    private static void reportFailure(ResultReceiver receiver, TaskManager tasks) {
        tasks.fail();
        sendTasks(receiver, tasks);
    }

    private static void sendTasks(ResultReceiver receiver, TaskManager tasks) {
        Bundle data = new Bundle();
        data.putSerializable("arg_tasks", new ArrayList<>(tasks.tasks));
        send(receiver, STATUS_TASKS, data);
    }

    private static void send(ResultReceiver receiver, int status, Bundle data) {
        // With no receiver, the sync still runs and stores its data but reports nothing.
        if (receiver != null) receiver.send(status, data);
    }

    /**
     * Marks the 401 case so onHandleIntent can report STATUS_SESSION_ERROR instead of a plain
     * failure.
     */
    private static class SessionExpiredException extends IOException {
    }
}
