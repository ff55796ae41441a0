/*
 * A RecyclerView that fades only its top edge, and only while a caller has turned the switch on.
 * The constructor enables vertical fading edges with a 50 dp length. The two strength overrides
 * then decide how much of that fade each edge draws: half strength at the top when the flag is
 * set, and none at the bottom.
 */
package com.renberia.app.module.story.chat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class FadingEdgeTopRecyclerView extends RecyclerView {

    /**
     * Off by default, so the list shows no top fade until setIsNeedToOpenAlphaSwitch(true) is
     * called.
     */
    private boolean isNeedToOpenAlphaSwitch = false;

    public FadingEdgeTopRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public FadingEdgeTopRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FadingEdgeTopRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 开启Y轴方向的边缘渐变效果
        setVerticalFadingEdgeEnabled(true);
        // 设置Y方向边缘渐变长度
        setFadingEdgeLength(dp2px(50));
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // 顶部渐变由开关控制
        return isNeedToOpenAlphaSwitch ? 0.5f : 0;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // 底部不显示渐变效果
        return 0;
    }

    public void setIsNeedToOpenAlphaSwitch(boolean isNeedToOpenAlphaSwitch) {
        this.isNeedToOpenAlphaSwitch = isNeedToOpenAlphaSwitch;
    }

    private int dp2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel by adding 0.5 before truncating; e.g. 50 dp at density 2.75
        // gives 137.5 + 0.5 = 138 px.
        return (int) (dp * density + 0.5f);
    }
}
