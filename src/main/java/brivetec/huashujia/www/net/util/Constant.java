/*
 * Shared values: PAGE_SIZE feeds TokenUtil.getNextPage; APP_TO_VIP_LIST needs the phone number
 * appended.
 */
package brivetec.huashujia.www.net.util;

public class Constant {

    // 每页条数
    public static final int PAGE_SIZE = 10;

    // 会员开通页面，后面拼接手机号
    public static final String APP_TO_VIP_LIST = "http://www.picture-news.example/resources/html/app/vipList.html?phone=";
}
