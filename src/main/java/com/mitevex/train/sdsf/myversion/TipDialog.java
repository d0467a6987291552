/*
 * A tip dialog that sits at the top centre of the screen over an undimmed, transparent background.
 * setTips only stores the text. onCreate, which runs when the dialog is first shown, is what
 * copies it into the view, so setTips has to be called before the first show. A null or empty tip
 * leaves the layout's own text.
 */
package com.mitevex.train.sdsf.myversion;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitevex.train.sdsf.R;

public class TipDialog extends Dialog {
    private TextView tv_tips;
    /**
     * Written by setTips and read only in onCreate.
     */
    private String Tips;

    public TipDialog(@NonNull Context context) {
        super(context);
    }

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected TipDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public TipDialog setTips(String tips){
        this.Tips = tips;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //对dialog 宽度的具体设置
        setContentView(R.layout.tips_dialog);
        Display d = this.getWindow().getWindowManager().getDefaultDisplay(); //获取屏幕宽、高
        WindowManager.LayoutParams p = this.getWindow().getAttributes();
        Point size =new Point();
        d.getSize(size);
        // The width is 80% of the screen width, and the height is also derived from the width, at
        // 20%. For example, a 1080-pixel-wide display gives 864 × 216.
        p.width  = (int) (size.x * 0.8);
        p.height = (int) (size.x * 0.2);
        // A dim amount of 0 keeps whatever is behind the dialog at full brightness, and the
        // transparent window background leaves only the layout's own drawing visible.
        this.getWindow().setDimAmount(0);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
        // The size and gravity changes only take effect once the modified attributes are written
        // back here.
        this.getWindow().setAttributes(p); //设置生效
        tv_tips = findViewById(R.id.tv_tips);
        if (!TextUtils.isEmpty(Tips)) {
            tv_tips.setText(Tips);
        }
    }
}
