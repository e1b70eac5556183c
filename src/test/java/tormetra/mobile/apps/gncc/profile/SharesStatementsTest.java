package tormetra.mobile.apps.gncc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;

import tormetra.mobile.apps.gncc.JobTest;
import tormetra.mobile.apps.gncc.R;

/** The member's share statements, 15 months at first and the rest on a pull up. */
public class SharesStatementsTest extends JobTest {

    @Test
    public void eachPullUpAddsTheNextMonths() {
        alice();
        SharesStatements activity = start(SharesStatements.class);
        RecyclerView list = activity.findViewById(R.id.rv_shares);
        SwipyRefreshLayout refresh = activity.findViewById(R.id.refresh);
        waitFor("the first page", () -> list.getAdapter().getItemCount() > 0);
        List<String> months = months(list);
        assertEquals(15, months.size());
        assertEquals("December 2025", months.get(0));
        assertEquals("October 2024", months.get(14));

        pullUp(refresh, list);
        months = months(list);
        assertEquals(20, new LinkedHashSet<>(months).size());
        assertEquals("May 2024", months.get(19));

        pullUp(refresh, list);
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void aMemberWithoutSharesIsTold() {
        brian();
        SharesStatements activity = start(SharesStatements.class);
        waitForToast("No statements available.");
        assertTrue(activity.isFinishing());
    }

    /** The month of each row, as the list's adapter binds it. */
    private static List<String> months(RecyclerView list) {
        List<String> months = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            months.add(((TextView) holder.itemView.findViewById(R.id.tv_date)).getText().toString());
        }
        return months;
    }

    /** Scrolls to the end of the list, then drags upwards from its bottom and lets go. */
    private static void pullUp(SwipyRefreshLayout refresh, RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor("the end of the list", () -> !list.canScrollVertically(1));
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f;
        float y = refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 25, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 250, 0));
        waitFor("the list to settle", () -> true);
    }
}
