/*
 * Robolectric tests of the write-off rules on HexiaoActivity and ShowHxDialog, with no server
 * involved. HexiaoActivity is started with a JSON ticket list, a code and a type in its intent.
 * The test drives its single row's add, reduce and typed-count controls, checking the row text and
 * the adapter's TicketBean together. ShowHxDialog is given three beans directly, and its list and
 * confirm button are read after the main looper idles.
 */
package com.dravevel.jx_check_new.jmg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevel.jx_check_new.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WriteOffRulesTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a ticket bean with the given code and count and a fixed product name, so the rows
     * differ only by code and count.
     */
    private static TicketBean bean(String code, String count) {
        TicketBean bean = new TicketBean();
        bean.setCode(code);
        bean.setPname("景区大门");
        bean.setCount(count);
        return bean;
    }

    /** The count of a row stays between 1 and the remaining entries, typed or stepped. */
    @Test
    public void countStaysWithinRemaining() {
        // One ticket with 3 remaining entries (sycount) and a starting count of 1, so the count
        // may range from 1 to 3.
        String data = "[{\"code\":\"QR1\",\"count\":\"1\",\"sycount\":\"3\",\"state\":\"1\",\"cardid\":\"\",\"pname\":\"景区大门\"}]";
        HexiaoActivity activity = Robolectric.buildActivity(HexiaoActivity.class,
                new Intent().putExtra("data", data).putExtra("code", "QR1").putExtra("type", "TICKET")).setup().get();
        ListView list = activity.findViewById(R.id.lv_hexiao);
        View row = list.getChildAt(0);
        TicketBean bean = (TicketBean) list.getAdapter().getItem(0);
        // Three adds from 1 give 2, then 3, then stay at 3, so the cap is the remaining entries.
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.item_pAdd).performClick();
        }
        assertEquals("3", text(row, R.id.tv_goods_num));
        // The adapter's bean must change along with the row text, not only the displayed number.
        assertEquals("3", bean.getCount());
        // Three reduces from 3 give 2, then 1, then stay at 1, so the floor is 1.
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.item_pReduce).performClick();
        }
        assertEquals("1", text(row, R.id.tv_goods_num));
        assertEquals("1", bean.getCount());

        row.findViewById(R.id.tv_goods_num).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the count dialog is not shown", dialog != null && dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.dialog_search_content)).setText("4");
        dialog.findViewById(R.id.dialog_search_sure).performClick();
        assertEquals("超过可入次数！", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(row, R.id.tv_goods_num));
        assertEquals("1", bean.getCount());
    }

    /** The confirm dialog merges rows of one ticket and counts the total. */
    @Test
    public void confirmDialogMergesRowsOfOneTicket() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // QR1 appears twice (counts 2 and 3) and QR2 once (count 1). Merging gives two rows, x5
        // and x1, and the confirm button shows the total 2+1+3=6.
        new ShowHxDialog(activity, new ArrayList<>(Arrays.asList(bean("QR1", "2"), bean("QR2", "1"), bean("QR1", "3"))), null);
        // Idles the main looper so the dialog's posted work has run before the latest dialog is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_hx_show);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("QR1", text(list.getChildAt(0), R.id.tv_goods_code));
        assertEquals("x5", text(list.getChildAt(0), R.id.tv_goods_num));
        assertEquals("x1", text(list.getChildAt(1), R.id.tv_goods_num));
        assertEquals("确认核验（6）", text(dialog.getWindow().getDecorView(), R.id.dialog_search_sure));
    }
}
