/*
 * Holds the intent action strings the app uses to open screens and to announce selections, each
 * made by appending a suffix to ACTION_PREFIX.
 */
package com.alrolix.supervise.gty;

public class SuperviseIntent
{
    /**
     * Changing the prefix changes every action below; SelectPolluterActivity writes out the
     * ON_POLLUTER_SELECTED value literally, so that literal must stay equal to
     * ACTION_ON_POLLUTER_SELECTED.
     */
    public static final String ACTION_PREFIX                 = "com.alrolix.supervise.guangdong.lite.ydzf";                // 动作前缀
    public static final String ACTION_LAW_MAUNAL             = ACTION_PREFIX + ".LAW_MAUNAL";            // 执法手册
    public static final String ACTION_LAW_MAUNAL_SEARCH      = ACTION_PREFIX + ".LAW_MAUNAL_SEARCH";     // 执法手册搜索
    public static final String ACTION_SUPERVISE              = ACTION_PREFIX + ".SUPERVISE";
    public static final String ACTION_SETTINGS               = ACTION_PREFIX + ".SETTINGS";              // 系统设置
    public static final String ACTION_ABOUT                  = ACTION_PREFIX + ".ABOUT";                 // 关于
    public static final String ACTION_CHANGE_PASSWORD        = ACTION_PREFIX + ".CHANGE_PASSWORD";       // 修改密码
    public static final String ACTION_IMAGE_BROWSER          = ACTION_PREFIX + ".IMAGE_BROWSER";         // 图片浏览器
    public static final String ACTION_IMAGE_SHOW             = ACTION_PREFIX + ".IMAGE_SHOW";            // 展示单个图片
    public static final String ACTION_SELECT_REGION          = ACTION_PREFIX + ".SELECT_REGION";        // 跳转到区域选择
    public static final String ACTION_ON_REGION_SELECTED     = ACTION_PREFIX + ".ON_REGION_SELECTED";   // 区域选择
    /**
     * SelectPolluterActivity sends the chosen polluter out under the ON_POLLUTER_SELECTED action,
     * both as its result intent and as a broadcast.
     */
    public static final String ACTION_SELECT_POLLUTER        = ACTION_PREFIX + ".SELECT_POLLUTER";       // 跳转到污染源选择
    public static final String ACTION_ON_POLLUTER_SELECTED   = ACTION_PREFIX + ".ON_POLLUTER_SELECTED";   // 污染源选择
    public static final String ACTION_SELECT_PERSON          = ACTION_PREFIX + ".SELECT_PERSON";         // 跳转到执法人员选择
    public static final String ACTION_ON_PERSON_SELECTED     = ACTION_PREFIX + ".ON_PERSON_SELECTED";    // 执法人员选择
    public static final String ACTION_NEW_POLLUTER           = ACTION_PREFIX + ".NEW_POLLUTER";    // 新建污染源
    /**
     * StatisticFragment names this action in its FragmentAction annotation.
     */
    public static final String ACTION_STATISTIC              = ACTION_PREFIX + ".STATISTIC";    // 数据统计页面action
}
