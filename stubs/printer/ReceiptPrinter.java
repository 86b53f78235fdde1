/* Stand-in for the shop's receipt printer, a device that can't be had here: each bill it is sent is kept as a text
   file, one a bill in print order, in the folder of the setting printer.dir (a system property), or else in the app's
   files folder under printed-bills/, where a test and a person can read it; the file's name ends with the address of
   the printer it went to. Opening the cash drawer wired to the printer is kept as an empty file beside the bill it came
   with, of the bill's name but ending .drawer. */
package printer;

import android.content.Context;
import android.util.Log;

import net.teltaza.kiotviet.io.model.Printer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public final class ReceiptPrinter {

    private ReceiptPrinter() {
    }

    public static File directory(Context context) {
        String dir = System.getProperty("printer.dir");
        return dir != null ? new File(dir) : new File(context.getFilesDir(), "printed-bills");
    }

    public static File print(Context context, String code, String content) throws IOException {
        return print(context, null, code, content);
    }

    /**
     * Prints the bill on the printer (null: the device's own): keeps it as the next file of the folder, named after the
     * document's code and the printer's address.
     */
    public static File print(Context context, Printer printer, String code, String content) throws IOException {
        File dir = directory(context);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("no folder " + dir);
        String name = String.format("%03d-%s%s.txt", printed(context).length + 1, code == null ? "bill" : code,
                printer == null ? "" : "@" + printer.getAddress());
        File bill = new File(dir, name.replaceAll("[^\\w.@-]", "_"));
        Files.write(bill.toPath(), content.getBytes(StandardCharsets.UTF_8));
        Log.i("ReceiptPrinter", "printed " + bill);
        return bill;
    }

    /** Opens the cash drawer of the printer that printed the bill. */
    public static File openCashDrawer(File bill) throws IOException {
        File drawer = new File(bill.getParentFile(), bill.getName().replaceFirst("\\.txt$", ".drawer"));
        Files.write(drawer.toPath(), new byte[0]);
        return drawer;
    }

    /** The bills printed so far, oldest first. */
    public static File[] printed(Context context) {
        File[] bills = directory(context).listFiles((dir, name) -> name.endsWith(".txt"));
        if (bills == null) return new File[0];
        Arrays.sort(bills);
        return bills;
    }
}
