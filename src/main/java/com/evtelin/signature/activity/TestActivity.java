/*
 * Lets the user drag a container around the screen with one finger. The touch listener keeps the
 * raw pointer position from the previous event. On each move it shifts the container's current
 * bounds by the step since that event, by calling layout() directly. Down and up only log.
 */
package com.evtelin.signature.activity;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evtelin.signature.R;

/***************************
 *测试
 ***************************/
public class TestActivity extends BaseActivity {
    private ImageView imageView,ivDelete;
    private FrameLayout flContainer;
    /**
     * startX and startY hold the raw pointer position from the previous touch event.
     */
    private int lastX,lastY,startX,startY;
    private RelativeLayout rlContainer;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_test;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        imageView = (ImageView) findViewById(R.id.iv_seal);
        ivDelete = (ImageView) findViewById(R.id.iv_delete_seal);
        flContainer = (FrameLayout) findViewById(R.id.fl_container);
        rlContainer = (RelativeLayout) findViewById(R.id.rl_container);

        flContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch ((event.getAction())){
                    case MotionEvent.ACTION_DOWN:
                        Log.e("打印操作：","按下了");
                        // Raw screen coordinates are used so the reference point does not shift
                        // along with the container being dragged.
                        startX = (int) event.getRawX();
                        startY= (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveX = (int) event.getRawX();
                        int moveY = (int) event.getRawY();
                        int deltaX = moveX - startX;
                        int deltaY = moveY - startY;
                        Log.e("打印操作：","\nX移动了"+deltaX+"\nY移动了"+deltaY);
                        int l = flContainer.getLeft();
                        int t = flContainer.getTop();

                        // Example: with left at 40 and the pointer moving from 100 to 115, deltaX
                        // is 15 and the new left is 55. Right and bottom keep the current width
                        // and height.
                        int curL = l+deltaX;
                        int curT = t+deltaY;
                        int curR =  curL+flContainer.getWidth();
                        int curB =  curT+flContainer.getHeight();

                        flContainer.layout(curL,curT,curR,curB);
                        // Resetting the start point makes each delta the step since the last move,
                        // not since the press. Without it, the offset so far would be added again
                        // on every move.
                        startX = moveX;
                        startY = moveY;
                        break;
                    case MotionEvent.ACTION_UP:
                        Log.e("打印操作：","抬起了");
                        break;
                }

                // Returning true for ACTION_DOWN is what lets this view receive the move and up
                // events that follow.
                return true;
            }
        });
    }

    @Override
    protected void initData() {

    }
}
