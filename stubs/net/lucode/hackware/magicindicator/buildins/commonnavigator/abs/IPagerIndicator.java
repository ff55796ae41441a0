// Stand-in for MagicIndicator's pager indicator type (net.lucode.hackware.magicindicator, not
// served here).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
}
