package unnamed;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import net.teltaza.kiotviet.ui.CreateReturnActivity;

/** The pulls to retry a failed branch-data sync, by index: 1 the return screen syncs again. */
public final class RetryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final Object target;
    private final int index;

    public RetryRefreshListener(Object target, int index) {
        this.target = target;
        this.index = index;
    }

    @Override
    public void onRefresh() {
        switch (index) {
            case 1:
                ((CreateReturnActivity) target).startBranchValueSync();
                break;
            default:
        }
    }
}
