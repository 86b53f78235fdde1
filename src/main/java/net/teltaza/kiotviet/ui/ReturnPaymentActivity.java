package net.teltaza.kiotviet.ui;

/** Placeholder for the return's pay step, written in issue 12's part B; it replaces this file. */
public class ReturnPaymentActivity extends BaseActivity {
}
