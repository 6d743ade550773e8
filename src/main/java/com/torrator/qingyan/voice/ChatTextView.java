/*
 * Shows an animated loading cursor after the last text of a chat message while a reply streams.
 * bind records which item and child the view shows and restarts a timer that first fires after one
 * second, then re-posts itself every 5 ms while chatData reports streaming, and stops itself
 * otherwise. From the fourth tick cursorVisible stays set, and onDraw draws the looping movie at
 * the text end only for the final child of the final item in a list stacked from the end.
 */
package com.torrator.qingyan.voice;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.io.IOException;
import java.io.InputStream;

import com.torrator.qingyan.R;
import com.torrator.qingyan.home.ChatDataUtil;

import logging.Logger2;
import app.home.ScreenUtils;

public class ChatTextView extends AppCompatTextView {
    /**
     * Decoded once from a raw resource at construction; null when decoding fails, in which case no
     * cursor is drawn.
     */
    public Movie loadingMovie;
    /**
     * Set on the first cursor draw and never reset, so the animation continues from its running
     * position across stops and restarts.
     */
    public long movieStartTime;
    public ChatDataUtil chatData;
    public int itemPosition=-1;
    public int childPosition=-1;
    public final TaskPool scheduler = new TaskPool();
    public final Handler handler = new Handler();
    /**
     * The one task waiting on handler; replaced on every reschedule and cleared by onStopBlink.
     */
    public TaskPool.PooledTask pendingTask;

    // 闪烁控制变量
    public boolean cursorVisible = false;
    public int blinkCount = 0;


    public ChatTextView(@NonNull Context context) {
        super(context);
        loadCursorMovie();
    }

    public ChatTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadCursorMovie();
    }

    public ChatTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadCursorMovie();
    }

    public final void onStartBlink() {
        blinkCount = 0;
        scheduleTask(this::onTickBlink, 1000);
    }

    public final void onStopBlink() {
        cursorVisible = false;
        blinkCount = 0;
        if (pendingTask != null) {
            pendingTask.cancel();
            scheduler.recycle(pendingTask);
            pendingTask = null;
        }
    }

    // Tick 更新逻辑：第 4 次起显示光标
    private void onTickBlink() {
        blinkCount++;
        if (blinkCount >= 4) {
            cursorVisible = true;
        }
        invalidate();
    }
    private void runIfReady(Runnable action) {
        if (chatData != null && chatData.isStreaming) {
            action.run();
            // Re-posts the same action 5 ms later, so ticks continue until streaming ends; with
            // the first tick at 1000 ms, the fourth lands near 1015 ms.
            scheduleTask(action, 5);
        } else {
            onStopBlink();
        }
    }
    public final void scheduleTask(Runnable action, long delay) {
        // Cancels the previous task first so only one chain of ticks runs at a time.
        if (pendingTask != null) pendingTask.cancel();
        pendingTask = scheduler.obtain().initWith(
                () -> runIfReady(action),
                delay
        );
        handler.postDelayed(pendingTask, delay);
    }
    public final void loadCursorMovie() {
        try (InputStream in = getResources().openRawResource(R.raw.chat_input_loading)) {
            loadingMovie = Movie.decodeStream(in);
        } catch (IOException e) {
            Logger2.d("ChatTextView", "loadCursorMovie: close failed " + e);
        }
    }


    public final void drawCursor(Canvas canvas) {
        if (loadingMovie == null) return;

        long now = SystemClock.uptimeMillis();
        if (movieStartTime == 0) movieStartTime = now;
        // Wraps elapsed time into the movie's length so it loops; 2500 ms into a 1000 ms movie
        // plays frame time 500.
        int timeInMovie = (int) ((now - movieStartTime) % loadingMovie.duration());
        loadingMovie.setTime(timeInMovie);

        Layout layout = getLayout();
        if (layout == null) return;

        int lineCount = layout.getLineCount();
        int lastLine = lineCount - 1;

        int lineBottom = layout.getLineBottom(lastLine);
        int lineEnd = layout.getLineEnd(lastLine);
        int endPositionX = (int) layout.getPrimaryHorizontal(lineEnd);
// 纵坐标
        int endPositionY = lineBottom - getPaddingBottom() + ScreenUtils.dp2px(getContext(), 1);
        // With a single line the movie sits 5 px left of the text end and 1 dp below the top; with
        // more lines its bottom aligns just below the last line's bottom.
        if(lineCount==1) {
            Logger2.d("ChatTextView", "onCursorDraw: endPositionY" + endPositionY + "endPositionX" + endPositionX);
            loadingMovie.draw(canvas, endPositionX - 5, ScreenUtils.dp2px(getContext(),1));
        }else{
            loadingMovie.draw(canvas, endPositionX, endPositionY-loadingMovie.height());
        }
    }

    public void bind(int itemPosition, int childPosition, ChatDataUtil chatData) {
        this.itemPosition = itemPosition;
        this.childPosition = childPosition;
        this.chatData = chatData;
        restartBlink();
    }

    public void restartBlink() {
        onStopBlink();
        onStartBlink();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        // The cast requires the chat list to use a LinearLayoutManager.
        if (chatData != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) chatData.getChatList().getLayoutManager();
            //判断是否是最后一条消息且消息没有自动结束
            if (!chatData.isStreamIdle()&&chatData.isStreaming&&cursorVisible&&layoutManager.getStackFromEnd()&&itemPosition == chatData.getItemCount2()-1
                    &&childPosition== chatData.getLastItemTextCount()-1) {
                Logger2.d("ChatTextView", "onDraw: 添加光标");
                drawCursor(canvas);
            }
        }
        // The cursor is drawn before the text, so the text paints over it.
        super.onDraw(canvas);
    }
}
