package net.teltaza.kiotviet.postouch.ui.setting.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import net.teltaza.kiotviet.io.model.Printer
import net.teltaza.kiotviet.touch.R
import unnamed.SessionManager

/**
 * Adds a receipt printer: its name, connection and address go to the end of SettingsPrefActivity.printers, which the
 * dialog reads from the device's printers when it opens. The caller saves the list when the dialog goes.
 */
class AddPrinterDialogFragment : DialogFragment() {
    private var onDismiss: (() -> Unit)? = null

    companion object {
        const val TAG = "AddPrinterDialogFragment"
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismiss = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        refresh()
        val view = layoutInflater.inflate(R.layout.dialog_add_printer, null)
        val kind = view.findViewById<Spinner>(R.id.sp_printer_kind)!!
        kind.adapter = ArrayAdapter.createFromResource(requireContext(), R.array.printer_kinds, android.R.layout.simple_spinner_dropdown_item)
        return AlertDialog.Builder(requireContext())
                .setTitle(R.string.action_add_printer)
                .setView(view)
                .setPositiveButton(R.string.action_add_printer) { _, _ ->
                    val address = view.findViewById<EditText>(R.id.edt_printer_address)!!.text.toString().trim()
                    if (address.isNotEmpty()) {
                        val printers = SettingsPrefActivity.printers!!
                        printers.add(Printer().apply {
                            id = (printers.maxOfOrNull { it.id } ?: 0) + 1
                            name = view.findViewById<EditText>(R.id.edt_printer_name)!!.text.toString().trim()
                            type = kind.selectedItemPosition
                            this.address = address
                        })
                    }
                }
                .setNegativeButton(R.string.action_cancel, null)
                .create()
    }

    /** Reads the device's printers again into the list the dialog adds to. */
    fun refresh() {
        SettingsPrefActivity.printers = SessionManager.getPrinters(context ?: return)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }
}
