// Stand-in for MagicIndicator's title view type (net.lucode.hackware.magicindicator, not served
// here): a title View told how far it has entered (become selected) or left (become unselected).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);
}
