package com.zenlalio.android.health.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlalio.android.common.ui.model.FrendDetail;
import com.zenlalio.android.health.HealthTestRunner;
import com.zenlalio.android.health.R;
import com.zenlalio.android.health.database.BaseUserInfoDbHelper;
import com.zenlalio.android.health.user.UserManager;
import com.zenlalio.android.health.zalrelor.BaseUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(HealthTestRunner.class)
public class StepAchieActivityTest {

    private static FrendDetail friend(int index, String id, String name, String cal) {
        FrendDetail friend = new FrendDetail();
        friend.setIndex(index);
        friend.setType("cal");
        friend.setCal(cal);
        friend.setId(id);
        friend.setUserName(name);
        return friend;
    }

    private static TextView text(View row, int id) {
        return (TextView) row.findViewById(id);
    }

    /** The kcal ranking the server sends shows as rows, the signed-in user marked; the tabs page. */
    @Test
    public void rankingRowsAndTabs() {
        BaseUserInfoDbHelper users = BaseUserInfoDbHelper.getInstance(RuntimeEnvironment.getApplication());
        BaseUserInfo me = users.getUserInfo(Build.MODEL);
        me.setCid("42");
        users.updateBaseInfoToDb(me);
        StepAchieActivity activity = Robolectric.buildActivity(StepAchieActivity.class).setup().get();

        ArrayList<FrendDetail> ranking = new ArrayList<FrendDetail>();
        ranking.add(friend(0, "7", "Li", "1234.8"));
        ranking.add(friend(1, "42", "Me", "980"));
        UserManager.getInstance(activity).notifyRankingCalUpdate(ranking);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = (ListView) activity.findViewById(R.id.ranking_listview).findViewById(R.id.rank_listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("1", text(first, R.id.rank_txt).getText().toString());
        assertEquals("Li", text(first, R.id.user_txt).getText().toString());
        assertEquals("1234", text(first, R.id.score_txt).getText().toString());
        int plain = activity.getResources().getColor(R.color.step_detail_data_text_color);
        int highlight = activity.getResources().getColor(R.color.step_detail_highlight_data_text_color);
        assertEquals(plain, text(first, R.id.user_txt).getCurrentTextColor());
        View mine = adapter.getView(1, null, list);
        assertEquals("2", text(mine, R.id.rank_txt).getText().toString());
        assertEquals(highlight, text(mine, R.id.user_txt).getCurrentTextColor());

        Button distance = (Button) activity.findViewById(R.id.distance_btn);
        distance.performClick();
        int focus = activity.getResources().getColor(R.color.tab_text_focus_color);
        int unfocus = activity.getResources().getColor(R.color.tab_text_unfocus_color);
        assertEquals(focus, distance.getCurrentTextColor());
        assertEquals(unfocus, ((Button) activity.findViewById(R.id.expend_btn)).getCurrentTextColor());
    }
}
