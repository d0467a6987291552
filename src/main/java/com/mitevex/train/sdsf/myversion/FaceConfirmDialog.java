/*
 * A confirmation dialog with a title, a content text and cancel/update buttons, assembled through
 * the nested Builder. The Builder's constructor creates the dialog and inflates its layout at
 * once, so the text and visibility setters write straight into the views. The cancelable flag and
 * the two listeners are only stored until create() applies them. Call create() after the setters;
 * it wires the buttons and returns the dialog, which the caller still has to show.
 */
package com.mitevex.train.sdsf.myversion;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitevex.train.sdsf.R;

public class FaceConfirmDialog extends Dialog {

    public FaceConfirmDialog(Context context, int theme) {
        super(context, theme);
    }


    /**
     * 内部类
     * 功能描述 封装一些弹窗的属性, 方便在主类中调用
     */
    public static class Builder {

        /**
         * The inflated face_confirm_dialog layout. The constructor looks up the four views in it,
         * and create() sets it as the dialog's content.
         */
        private View mLayout;
        private FaceConfirmDialog mDialog;

        private Button btn_update;          //更新按钮
        private Button btn_cancel;           //取消按钮
        private TextView tv_title;
        private TextView tv_content;
        /**
         * Defaults to false, so unless setCancelable(true) is called, neither the back key nor a
         * touch outside closes the dialog.
         */
        private boolean cancelable;         //是否可取消

        private View.OnClickListener cancelListener;
        private View.OnClickListener updateListener;


        public Builder(Context context) {
            mDialog = new FaceConfirmDialog(context, R.style.Theme_AppCompat_Dialog);
            mLayout = LayoutInflater.from(context).inflate(R.layout.face_confirm_dialog, null, false);
            // The width of 350 is in pixels because ViewGroup.LayoutParams takes raw pixels, and
            // the height wraps the content.
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(350, ViewGroup.LayoutParams.WRAP_CONTENT));
            //设置这个后,如果弹窗布局使用match_parent就是设定的宽度, 如果使用Wrap_Content就是布局中的高度
            tv_title = mLayout.findViewById(R.id.tv_title);
            tv_content = mLayout.findViewById(R.id.tv_content);
            btn_cancel = mLayout.findViewById(R.id.btn_cancel);
            btn_update = mLayout.findViewById(R.id.btn_update);
        }

        public FaceConfirmDialog create() {

            // Each button dismisses the dialog before forwarding the click. The listener field is
            // read at click time, so a listener set even after create() is still used.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Log.e("btn_cancel", "%" + v.getId());
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                }
            });
            btn_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    Log.e("btn_update", "%^" + v.getId());
                    if (updateListener != null) {
                        updateListener.onClick(v);
                    }
                }
            });
            // Sets the same inflated layout again as the sole content, so the views changed by the
            // setters are the ones shown.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(cancelable);
            // Both the back key and outside touches follow the single cancelable flag.
            mDialog.setCanceledOnTouchOutside(cancelable);
            return mDialog;
        }

        /**
         * 设置弹窗的标题
         *
         * @param title 标题
         * @return Builder
         */
        public Builder setTitle(String title) {
            tv_title.setText(title);
            return this;
        }


        /**
         * 设置弹窗文本内容
         *
         * @param content 内容文本
         * @return Builder
         */
        public Builder setContent(String content) {
            tv_content.setText(content);
            return this;
        }

        /**
         * 设置文字颜色
         *
         * @param content 文字
         * @param start   开始位置
         * @param end     结束位置
         * @param color   颜色
         * @return Builder
         */
        public Builder setContentColorFul(String content, int start, int end, String color) {
            // start and end are character offsets into content, and end is exclusive. For example,
            // content "Version 2.0" with start 8 and end 11 colours "2.0". Offsets outside the
            // text make setSpan throw, and an unparseable colour string makes Color.parseColor
            // throw IllegalArgumentException.
            SpannableString spanString = new SpannableString(content);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
            spanString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(spanString);
            return this;
        }

        public Builder setUpdateText(String text) {
            btn_update.setText(text);
            return this;
        }

        /**
         * 设置是否可取消以及点击外部时是否关闭Dialog
         *
         * @param status
         * @return
         */
        public Builder setCancelable(boolean status) {
            this.cancelable = status;
            return this;
        }

        /**
         * 设置是否显示取消按钮
         *
         * @param status
         * @return
         */
        public Builder setShowCancel(boolean status) {
            // GONE also frees the button's space in the layout, unlike INVISIBLE.
            if (status) {
                btn_cancel.setVisibility(View.VISIBLE);
            } else {
                btn_cancel.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setCancelText(String text) {
            btn_cancel.setText(text);
            return this;
        }

        /**
         * May be called before or after create(), since the click handler reads this field when
         * clicked. Null means the click only dismisses.
         */
        public Builder setCancelListener(View.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setUpdateListener(View.OnClickListener updateListener) {
            this.updateListener = updateListener;
            return this;
        }
    }

}
