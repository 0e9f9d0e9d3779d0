/*
 * Drives CommentActivity under Robolectric through one full round. It starts with a site id, a
 * draft comment, a media key and one preselected recipient. It opens the recipient selection
 * screen, receives a two-recipient result and then sends. The checks follow the recipients across
 * both screens: Selection objects go in, only their integer ids go to the selection screen, and
 * the Selection list that comes back replaces the shown recipients. That list is returned with the
 * edited comment and the unchanged media key.
 */
package jp.evralin.dandoliworks.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.Selection;
import jp.evralin.dandoliworks.view.common.comment.CommentActivity;
import jp.evralin.dandoliworks.view.common.userSelect.UserSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    @Test
    public void returnsTheTypedCommentAndTheRecipientsChosenOnTheSelectionScreen() {
        // The list is wrapped in an ArrayList because putParcelableArrayListExtra takes an
        // ArrayList, not the immutable result of List.of.
        ArrayList<Selection> given = new ArrayList<>(List.of(new Selection(101, "山田 太郎", "だんどり建設株式会社", true)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("siteId", 1)
                .putExtra("comment", "下書き")
                .putExtra("mediaKey", "photo-3")
                .putParcelableArrayListExtra("selectedUserIds", given);
        // setup() takes the activity through create, start and resume, so the draft text and the
        // recipient list are bound before the first assertion.
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        EditText content = activity.findViewById(R.id.comment_content);
        assertEquals("下書き", content.getText().toString());
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.user_list)).getAdapter().getItemCount());

        // The recipients button opens the selection screen with the current ids.
        activity.findViewById(R.id.select_user_btn).performClick();
        // Robolectric records the launch without running UserSelectActivity, so the test plays
        // that screen's part itself through receiveResult below.
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserSelectActivity.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals(List.of(101), sent.intent.getIntegerArrayListExtra("selectedUserIds"));
        assertEquals(1, sent.intent.getIntExtra("siteId", -1));

        ArrayList<Selection> chosen = new ArrayList<>(List.of(
                new Selection(101, "山田 太郎", "だんどり建設株式会社", true),
                new Selection(202, "佐藤 三郎", "佐藤設備", true)));
        // The returned list repeats recipient 101 and adds 202, and the adapter count of 2 shows
        // that the shown list now matches it.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("userList", chosen));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.user_list)).getAdapter().getItemCount());

        content.setText("基礎の検査が終わりました");
        activity.findViewById(R.id.modal_send_btn).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("基礎の検査が終わりました", result.getStringExtra("comment"));
        assertEquals("photo-3", result.getStringExtra("mediaKey"));
        ArrayList<Selection> users = result.getParcelableArrayListExtra("userList");
        // Ids are compared in order, so the returned list must keep the order the selection screen
        // gave.
        assertEquals(List.of(101, 202), List.of(users.get(0).getId(), users.get(1).getId()));
    }
}
