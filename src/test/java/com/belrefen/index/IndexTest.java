package com.belrefen.index;

import static com.belrefen.Student.await;
import static com.belrefen.Student.host;
import static com.belrefen.Student.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.index.adapter.SystemInfoAdapter;
import com.belrefen.index.adapter.ZixunAdapter;
import com.belrefen.index.fragment.ZixunDetailFragment;
import com.belrefen.index.model.RankData;
import com.belrefen.index.model.SystemItem;
import com.belrefen.index.model.ZixunItem;
import com.belrefen.index.request.LetterTask;
import com.belrefen.index.task.RankTask;
import com.belrefen.index.task.SysInfoTask;
import com.belrefen.index.task.ZixunTask;
import com.belrefen.util.IndexHolder;
import com.ixberix.tiku.yhzp.R;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;

/** System messages, news and rank: their requests against the stand-in backend and the screens that show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    @After
    public void logout() {
        UserAccount.getInstance().logout2(RuntimeEnvironment.getApplication());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(android.widget.BaseAdapter adapter, int position) {
        return adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void systemMessageIsListedUnreadAndListedReadOnceRead() throws Exception {
        login();
        SysInfoTask page1 = new Student().run(new SysInfoTask(null, (short) 1024, 1));
        assertEquals(100, page1.getResultCode());
        List<SystemItem> items = page1.getInfoList();
        assertEquals(3, items.size());
        View first = row(new SystemInfoAdapter(items), 0);
        assertEquals("欢迎使用题库", text(first, R.id.sysTitle));
        assertEquals(View.VISIBLE, first.findViewById(R.id.sysUnread).getVisibility());

        new Student().run(new LetterTask(null, (short) 2048, items.get(0).getId()));
        List<SystemItem> again = new Student().run(new SysInfoTask(null, (short) 1024, 1)).getInfoList();
        assertEquals(View.INVISIBLE, row(new SystemInfoAdapter(again), 0).findViewById(R.id.sysUnread).getVisibility());
        assertEquals(View.VISIBLE, row(new SystemInfoAdapter(again), 1).findViewById(R.id.sysUnread).getVisibility());
    }

    @Test
    public void newsArticleOpensWithItsTitleAndItsCoverIsDownloaded() throws Exception {
        ZixunTask list = new Student().run(new ZixunTask(null, (short) 291, 1));
        assertEquals(2, list.getTopicList().size());
        assertNull(list.getTopicDetail());
        ZixunItem item = list.getTopicList().get(0);
        assertEquals("2027年考试时间公布", text(row(new ZixunAdapter(list.getTopicList()), 0), R.id.zixunTitle));

        final File cover = new File(FileUtils.getAnyCacheDir(RuntimeEnvironment.getApplication(), "cover"), "31.0");
        cover.delete();
        IndexHolder.selectedTopic = item;
        View screen = host(new ZixunDetailFragment()).findViewById(R.id.detailTitle);
        assertEquals("2027年考试时间公布", ((TextView) screen).getText().toString());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cover.length() > 0;
            }
        });
    }

    @Test
    public void articleDetailIsAskedByIdAndAnUnknownIdGivesNone() throws Exception {
        ZixunTask detail = new Student().run(new ZixunTask(null, (short) 801, 32));
        assertEquals("<p>先做章节练习，再做真题。</p>", detail.getTopicDetail().getContent());
        assertNull(detail.getTopicList());
        ZixunTask missing = new Student().run(new ZixunTask(null, (short) 801, 99));
        assertEquals("资讯不存在", missing.getResultMessage());
        assertNull(missing.getTopicDetail());
    }

    /** The rank screen's rows (RankItemView) need the digits font in assets, which the test resources don't carry yet. */
    @Test
    public void rankOrdersByStudyTimeOrByCountAndLeavesTheIdleUnranked() throws Exception {
        login();
        List<RankData> byTime = new Student().run(new RankTask(null, (short) 1, 100)).getRankList();
        assertEquals("小红", byTime.get(0).getNickname());
        assertEquals(1, byTime.get(0).getRanking());
        assertEquals(7300, byTime.get(0).getRankNum());
        assertEquals(-1, byTime.get(2).getRanking());
        List<RankData> byCount = new Student().run(new RankTask(null, (short) 1, 200)).getRankList();
        assertEquals("小明", byCount.get(0).getNickname());
        assertEquals(120, byCount.get(0).getRankNum());
    }
}
