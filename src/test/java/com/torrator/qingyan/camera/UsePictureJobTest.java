package com.torrator.qingyan.camera;

import com.torrator.qingyan.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrator.qingyan.bean.haipai.ImageToTextData;
import com.torrator.qingyan.bean.HandleInputPageData;
import com.torrator.qingyan.bean.HandleInputPageListData;
import com.torrator.qingyan.container.ChooseWrongQuestionContainerActivity;
import com.torrator.qingyan.container.HandleCaptureImageContainerActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.torrator.qingyan.ui.RectangleRangeChooseView;
import com.torrator.qingyan.ui.RectangleRangeSelectionView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@Config(shadows = CameraStandIn.Sensor.class, instrumentedPackages = "androidx.camera.core")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UsePictureJobTest extends CameraStandIn {

    /** Opens the screen the camera started, hands its result back to the camera and returns what the camera gives the chat. */
    private static Intent finishThrough(CustomCameraActivity camera, Intent started, Activity screen, int finishButton) {
        waitUntil("the picture and its boxes", () -> boxesShown(screen));
        CameraStandIn.tap(screen.findViewById(finishButton));
        waitUntil("the screen's result", screen::isFinishing);
        shadowOf(camera).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getResultIntent();
    }

    private static boolean boxesShown(Activity screen) {
        View boxes = screen.findViewById(R.id.rectangleView);
        return boxes instanceof RectangleRangeSelectionView ? !((RectangleRangeSelectionView) boxes).getSelectedRegions().isEmpty()
                : ((RectangleRangeChooseView) boxes).getSelectedWrongQuestionSize() > 0;
    }

    /** Taps the middle of a question box, given as fractions of the picture shown in ivPic. */
    private static void tapBox(View page, float left, float top, float right, float bottom) {
        RectangleRangeChooseView boxes = page.findViewById(R.id.rectangleView);
        androidx.core.util.Pair<Float, Float> shown = app.util.ImageUtils.getDisplaySize(page.findViewById(R.id.ivPic));
        float x = (boxes.getWidth() - shown.first) / 2 + (left + right) / 2 * shown.first;
        float y = (boxes.getHeight() - shown.second) / 2 + (top + bottom) / 2 * shown.second;
        boxes.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        boxes.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static boolean pictureShown(Activity screen) {
        return ((android.widget.ImageView) screen.findViewById(R.id.ivPic)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable;
    }

    @Test
    public void questionIsCutOutUploadedAndGoesBackToTheChat() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_full");
        CameraStandIn.tap(camera.findViewById(R.id.tvCaptureQuestion));
        Intent cut = CameraStandIn.shoot(camera, CameraStandIn.drawPage(camera, "two.jpg", 2));
        HandleCaptureImageActivity screen = Robolectric.buildActivity(HandleCaptureImageActivity.class, cut).setup().get();

        Intent toChat = finishThrough(camera, cut, screen, R.id.ivFinish);
        JSONObject output = new JSONObject(toChat.getStringExtra("key_output_data"));
        JSONArray questions = output.getJSONArray("page_img_urls").getJSONObject(0).getJSONArray("img_urls");
        assertEquals(2, questions.length());
        assertTrue(questions.getJSONObject(0).getString("question_url").startsWith(server.baseUrl() + "files/"));
    }

    @Test
    public void recognisedTextComesBack() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_ocr_text");
        Intent cut = CameraStandIn.shoot(camera, CameraStandIn.drawPage(camera, "text.jpg", 1));
        assertTrue(cut.getBooleanExtra("need_ocr_question", false));
        HandleCaptureImageActivity screen = Robolectric.buildActivity(HandleCaptureImageActivity.class, cut).setup().get();

        ImageToTextData text = finishThrough(camera, cut, screen, R.id.ivFinish).getParcelableExtra("value_image_to_text");
        assertTrue(text.getText(), text.getText().contains("4 行文字"));
    }

    @Test
    public void wrongQuestionsAreMarkedAndSubmitted() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_wrong_question_book");
        Intent choose = CameraStandIn.shoot(camera, CameraStandIn.drawPage(camera, "wrong.jpg", 3));
        assertEquals(ChooseWrongQuestionActivity.class.getName(), choose.getComponent().getClassName());
        ChooseWrongQuestionActivity screen = Robolectric.buildActivity(ChooseWrongQuestionActivity.class, choose).setup().get();
        waitUntil("the picture", () -> pictureShown(screen));

        // none marked yet: the page asks for one
        CameraStandIn.tap(screen.findViewById(R.id.ivFinish));
        assertEquals("请点击“+”添加错题", ShadowToast.getTextOfLatestToast());
        assertTrue(!screen.isFinishing());

        // the second question was wrong: tap its box
        JSONObject input = new JSONObject(choose.getStringExtra("key_input_data"));
        JSONObject second = input.getJSONArray("regionList").getJSONObject(1);
        tapBox(screen.getWindow().getDecorView(), (float) second.getDouble("left"), (float) second.getDouble("top"),
                (float) second.getDouble("right"), (float) second.getDouble("bottom"));
        assertEquals(1, ((RectangleRangeChooseView) screen.findViewById(R.id.rectangleView)).getSelectedWrongQuestionSize());

        Intent toChat = finishThrough(camera, choose, screen, R.id.ivFinish);
        JSONObject page = new JSONObject(toChat.getStringExtra("key_output_data")).getJSONArray("page_img_urls").getJSONObject(0);
        assertEquals(1, page.getJSONArray("img_urls").length());
        assertEquals(input.getJSONArray("ids").getString(1), page.getJSONArray("img_urls").getJSONObject(0).getString("question_id"));
    }

    /** The topic-group camera shows its own tip under the guide, not the one-question tab's. */
    @Test
    public void topicGroupCameraShowsItsTip() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_photo_taking_topic_group_assignment");
        View page = CameraStandIn.find(camera.getSupportFragmentManager(), CameraCorrectWorkModeFragment.class).getView();
        TextView tip = page.findViewById(R.id.tvMultiQuestionTips);
        waitUntil("the mode's tip", () -> tip.getVisibility() == View.VISIBLE
                && camera.getString(R.string.camera_capture_photo_taking_topic_group_assignment_tips).equals(tip.getText().toString()));
        assertEquals(View.GONE, page.findViewById(R.id.flTips).getVisibility());
    }

    @Test
    public void topicGroupPagesAreChosenInTheContainer() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_photo_taking_topic_group_assignment");
        Intent choose = confirmPage(camera, "group.jpg", 2);
        ChooseWrongQuestionContainerActivity screen = Robolectric.buildActivity(ChooseWrongQuestionContainerActivity.class, choose).setup().get();
        waitUntil("the page's picture", () -> screen.findViewById(R.id.ivPic) != null && pictureShown(screen));

        // nothing chosen yet: the page asks for a question
        CameraStandIn.tap(screen.findViewById(R.id.tv_combine_new_homework));
        assertEquals("请点击“+”添加作业", ShadowToast.getTextOfLatestToast());

        // the boxes pass through the editor and come back
        CameraStandIn.tap(screen.findViewById(R.id.tvEnterEdit));
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        HandleCaptureImageContainerActivity editor = Robolectric.buildActivity(HandleCaptureImageContainerActivity.class, edit).setup().get();
        waitUntil("the editor's picture", () -> pictureShown(editor));
        CameraStandIn.tap(editor.findViewById(R.id.ivFinish));
        assertTrue(editor.isFinishing());
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        waitUntil("the page's picture again", () -> pictureShown(screen));

        // the first question goes into the new homework
        HandleInputPageData page = ((HandleInputPageListData) choose.getParcelableExtra("key_input_data_list")).getInputDataList().get(0);
        android.graphics.RectF first = page.getInputData().getRegionList().get(0);
        tapBox(screen.getWindow().getDecorView(), first.left, first.top, first.right, first.bottom);
        CameraStandIn.tap(screen.findViewById(R.id.tv_combine_new_homework));
        waitUntil("the homework uploaded", screen::isFinishing);
        shadowOf(camera).receiveResult(choose, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        JSONObject homework = new JSONObject(shadowOf(camera).getResultIntent().getStringExtra("key_output_data"));
        JSONArray questions = homework.getJSONArray("page_img_urls").getJSONObject(0).getJSONArray("img_urls");
        assertEquals(1, questions.length());
        assertEquals(page.getInputData().getIds().get(0), questions.getJSONObject(0).getString("question_id"));
    }

    /** A page with no question in it is kept, but gives the chooser no page: the chooser still opens. */
    @Test
    public void topicGroupPageWithoutQuestionsOpensTheContainer() throws Exception {
        CustomCameraActivity camera = CameraStandIn.openCamera("mode_photo_taking_topic_group_assignment");
        Intent choose = confirmPage(camera, "blank.jpg", 0);
        ChooseWrongQuestionContainerActivity screen = Robolectric.buildActivity(ChooseWrongQuestionContainerActivity.class, choose).setup().get();
        CameraStandIn.tap(screen.findViewById(R.id.tv_combine_new_homework));
        assertEquals("请点击“+”添加作业", ShadowToast.getTextOfLatestToast());
    }

    /** A page drawn with the given number of questions, taken, kept and confirmed: the chooser's intent. */
    private Intent confirmPage(CustomCameraActivity camera, String file, int questions) throws Exception {
        CameraStandIn.page = CameraStandIn.drawPage(camera, file, questions);
        CameraStandIn.tap(camera.findViewById(R.id.ivCapture));
        RecyclerView pages = camera.findViewById(R.id.rcvList);
        waitUntil("the page read and kept", () -> pages.getAdapter().getItemCount() == 1);
        app.util.ClickThrottle.lastActionTime = 0; // a page read within a second of the capture's tap
        CameraStandIn.tap(camera.findViewById(R.id.tvConfirm));
        return shadowOf(camera).getNextStartedActivityForResult().intent;
    }
}
