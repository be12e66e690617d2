/*
 * Shows a translucent close dialog whose image dismisses it when dragged leftward by more than 250
 * pixels, then notifies the optional SwipeListener. The touch handler follows one gesture at a
 * time using isSwiping, swipeStartX and swipeEndX.
 */
package kr.co.velrolin.mobile.momq.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import kr.co.velrolin.mobile.momq.R;

/**
 * 마스터 닫기 dialog 를 display 한다.
 *
 *
 */
public class SwipeDialog extends Dialog {
    private View.OnClickListener clickListener;
    private SwipeListener swipeListener;

    /**
     * isSwiping is set on the first event of a gesture and cleared on ACTION_UP, so the start
     * point is taken only once per gesture.
     */
    private boolean isSwiping = false;    // 터치를 했는지 여부
    private float swipeStartX;
    private float swipeEndX;

    private ImageView imageView;

    /**
     * listener 없이 dialog 생성.
     *
     * @param context
     */
    public SwipeDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * dialog 를 표시할 때 필요한 listener 설정.
     *
     * @param context
     * @param clickListener
     * @param swipeListener
     */
    public SwipeDialog(Context context, View.OnClickListener clickListener, SwipeListener swipeListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.clickListener = clickListener;
        this.swipeListener = swipeListener;
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_master_close);

        
        imageView = (ImageView)findViewById(R.id.imageViewClose);

        // 왼쪽으로 250 이상 밀면 닫는다
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if ( ! isSwiping ) {
                    // event.getX() is in pixels relative to the image view.
                    swipeStartX = event.getX();
                    isSwiping = true;
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                	swipeEndX = event.getX();
                	isSwiping = false;

        	        // Only leftward drags count: a start of 400 and an end of 120 give 280, which
        	        // dismisses, while a rightward drag gives a negative difference and never
        	        // does.
        	        if (swipeStartX - swipeEndX > 250f) {
		                // The dialog is dismissed before the listener runs.
		                dismiss();
		                if (swipeListener != null) swipeListener.onSwipeDismiss();
        	        }
                }

                // Returning true for every event keeps the gesture reaching this listener through
                // ACTION_UP.
                return true;
            }
        });
        

    }

    /**
     * 사용자 입력 이벤트 대기 콜백
     *
     */
    public interface SwipeListener {
        public void onSwipeDismiss();
    }
}
