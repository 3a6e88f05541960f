/*
 * Keeps the pay flow's shared state in public static fields and builds two fixed lookup tables
 * once, when the class is initialized. The state fields start empty, false, zero or null, and any
 * class may read or overwrite them directly. Nothing here resets them, so a value stays until some
 * caller replaces it. purchaseWords maps a locale string to a table from text key to display
 * string, and payMethodToView maps a payment method id to a view name. The static block fills both
 * tables during class initialization, which the JVM completes before any caller can read a field
 * of this class.
 */
package com.bravalio.platform.android.newpay.model;

import com.bravalio.platform.android.newpay.horizontal.widget.CommonPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.FixedAmountModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MolPayModel;
import com.bravalio.platform.android.newpay.horizontal.widget.MyCardModel;
import com.bravalio.platform.android.newpay.horizontal.widget.OneCardModel;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Process-wide payment state plus fixed text tables. Every field is static, so values set by one
 * pay window stay visible to the next for as long as this class stays loaded.
 */
public class PurchaseConstant {
    // 初次获取的默认支付方式id
    public static ArrayList<String> defaultPaymentUniqueId = new ArrayList<>();
    // 初次获取的默认支付方式
    public static ArrayList<PayMethod> defaultPayMethods = new ArrayList<>();
    // 所有的payGroup列表
    public static ArrayList<PayGroup> allPayGroups = new ArrayList<>();
    // 是否完成获取payGroup
    public static boolean isGetPayGroupsFinished = false;
    // 所有的虚拟余额列表
    public static HashMap<String, VirtualBalance>allVirBalance = new HashMap<String, VirtualBalance>();
    // 是否完成获取虚拟币
    public static boolean isGetVirBalanceFinished = false;
    // 未经过滤，实际需要显示的最终列表
    public static ArrayList<PayGroup> showPayGroups = new ArrayList<>();
    // 经过地区过滤的，实际需要显示的最终列表
    public static ArrayList<PayGroup> showPayGroupsByRegion = new ArrayList<>();
    /**
     * Holds the platform type as a plain string. It starts as the empty string, not null, so a
     * caller can compare it or call String methods on it before any value has been stored.
     */
    public static String platformType = "";

    /**
     * The landscape pay window's current panels; null while no such panel is shown.
     */
    public static CommonPayModel cpm = null;
    /**
     * Like cpm, each of these panel slots is a separate static field, so storing one panel leaves
     * the others as they were. To keep the null-while-not-shown rule, a caller that switches
     * panels must set the old slot back to null itself. Each slot keeps its panel object
     * referenced for as long as the field points at it, across windows.
     */
    public static MolPayModel mpm = null;
    public static FixedAmountModel fam = null;
    public static MyCardModel mcm = null;
    public static OneCardModel ocm = null;

    /**
     * Regions are kept twice: as an ordered list of PayRegion objects here and as a
     * String-to-String map in the next field. Nothing in this class ties the two together, so code
     * that fills or clears one must do the same to the other if lookups and iteration are to
     * agree.
     */
    public static ArrayList<PayRegion> allPayRegionsList = new ArrayList<>();
    /**
     * A plain HashMap, so iterating it gives no defined order; use the list above where order
     * matters. A get on a key that was never put returns null.
     */
    public static HashMap<String, String> allPayRegionsMap = new HashMap<>();

    /**
     * Null until some caller stores a gift bag. Code reading it must handle null, since this class
     * never assigns a default object.
     */
    public static Giftbag currentGiftbag = null;
    /**
     * An int that starts at zero. As a Java int it holds at most 2147483647, and arithmetic past
     * that wraps to a negative value instead of failing. Its unit lives separately in
     * currencyUnit, so the two must be set together to describe one amount.
     */
    public static int currencyAmount = 0;
    /**
     * Starts as the empty string. Text built as currencyAmount + currencyUnit before either is set
     * therefore reads as a bare "0" with no unit, since 0 + "" gives "0".
     */
    public static String currencyUnit = "";
    /**
     * Starts as the empty string, not null, so a check for an unset area has to test for empty
     * rather than for null.
     */
    public static String defaultPayArea = "";

    /**
     * The single listener slot of type VerticalPayWindow.OnControlWindowListener. Because it is
     * static, storing a new listener replaces the old one for every window. A stored listener
     * stays reachable until the field is set to another value or to null.
     */
    public static VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;

    /**
     * Not final, so any class can overwrite this version string at run time. Code that reads it
     * gets whatever was last assigned, which need not be the initial literal.
     */
    public static String PAY_VERSION = "pay_181012.1";


    /**
     * The pay windows' words by locale ("zh_TW", "zh_CN", "en_EN", "de_DE", "fr_FR"), then key.
     */
    public static final HashMap<String, HashMap<String, String>>purchaseWords = new HashMap<>();
    /**
     * A blank final field. Java requires the static block below to assign it exactly once, which
     * it does before filling the map. Only the reference is fixed: entries can still be added,
     * replaced or removed with put and remove at run time, and the same holds for purchaseWords.
     */
    public static final HashMap<String, String>payMethodToView;

    static {
        // Each locale table is built the same way: a local HashMap is filled key by key, then
        // registered in purchaseWords under its locale string. The tables share largely the same
        // text keys, so a caller can switch locale and look up the same key. A key absent from one
        // table gives null from get; there is no fallback to another language.
        HashMap<String, String> zh_TW = new HashMap<>();
        zh_TW.put("need_pay", "您需要支付");
        zh_TW.put("choose_pay_method", "儲值方式");
        zh_TW.put("more", "更多");
        zh_TW.put("recharge", "立即儲值");
        // recharge_tip is a heading whose body is split over recharge_tip_content1 and
        // recharge_tip_content2. Each content value already starts with its own number, so no
        // numbering needs to be added when the parts are shown in key order.
        zh_TW.put("recharge_tip", "儲值須知");
        zh_TW.put("recharge_tip_content1", "1.請在儲值前確認*****不接受退款，玩家儲值視為接受此條款。");
        zh_TW.put("recharge_tip_content2", "2.因為匯率浮動，實際需要儲值的金額可能會出現少許偏差，請在儲值前確認。");
        zh_TW.put("back_to_upper", "上一頁");
        zh_TW.put("pay_method", "儲值方式");
        zh_TW.put("all", "全部");
        // The value opens with two spaces and an opening parenthesis and holds no closing one, so
        // shown alone it leaves the parenthesis open. Every locale's show_balance value has this
        // same shape.
        zh_TW.put("show_balance", "  (余额 ");
        zh_TW.put("had_pay_amount", "訂單金額：");
        zh_TW.put("pay_bank_info", "匯款銀行信息");
        zh_TW.put("bank_name", "銀行名稱：");
        zh_TW.put("bank_name_content", "中國信託-分行:營業部");
        zh_TW.put("virtual_bank_name_content", "玉山銀行-民權分行");
        zh_TW.put("bank_code", "銀行代碼：");
        zh_TW.put("bank_account", "銀行帳號：");
        zh_TW.put("account_name", "帳戶戶名：");
        zh_TW.put("account_name_content", "範例網路公司");
        zh_TW.put("vip_manager", "VIP 經理：");
        zh_TW.put("vip_manager_content1", "VIP經理小安");
        zh_TW.put("vip_manager_content2", "(指定匯款帳號享專屬優惠)");
        zh_TW.put("service_time", "服務時間：");
        zh_TW.put("service_time_bank1", "週一 ~ 週五");
        zh_TW.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (暫定)");
        zh_TW.put("transfer_time", "轉帳時間：");
        // The \n escapes split this value into three lines in any view that honours line breaks:
        // one line for ATM hours, one for counter transfers and one for post office transfers.
        zh_TW.put("transfer_time_content", "ATM 24小時\n銀行臨櫃匯款  9:00~15:30\n郵局匯款   8:00~17:00");
        zh_TW.put("confirm_and_pay", "確認并儲值");
        zh_TW.put("back_to_game", "返回遊戲");
        zh_TW.put("ask_for_invoice", "索取發票");
        zh_TW.put("back_after_invoice", "索取發票并返回遊戲");
        // Form fields come in pairs: a label key such as real_name and a hint key with the enter_
        // prefix, such as enter_real_name. mail_address, zip_code, pay_name, pay_bank and the
        // mycard number and password keys follow the same pattern.
        zh_TW.put("real_name", "真實姓名：");
        zh_TW.put("enter_real_name", "請填寫真實姓名");
        zh_TW.put("mail_address", "郵寄地址：");
        zh_TW.put("enter_mail_address", "請填寫郵寄地址");
        zh_TW.put("zip_code", "郵編區號：");
        zh_TW.put("enter_zip_code", "請填寫郵編區號");
        zh_TW.put("virtual_account", "付款虛擬帳號：");
        zh_TW.put("pay_amount", "付款金額：");
        zh_TW.put("vir_bank_result_tip", "您的訂單已經產生，請按頁面提示中的儲值帳戶直接進行轉帳(匯款)的動作，成功後系統將自動發送相應虛擬幣到你的遊戲號當中。無需再填寫任何匯款資料！");
        zh_TW.put("confirm_pay_info", "確認儲值信息");
        zh_TW.put("account_last_five_num", "帳號末五碼");
        zh_TW.put("enter_account_num", "請輸入卡號");
        zh_TW.put("pay_name", "付款姓名");
        zh_TW.put("enter_pay_name", "請輸入姓名");
        zh_TW.put("pay_bank", "付款銀行");
        zh_TW.put("enter_pay_bank", "請輸入付款銀行");
        zh_TW.put("pay_time", "付款時間");
        zh_TW.put("choose_currency", "選擇支付幣種");
        zh_TW.put("choose_gear", "選擇支付檔位");
        zh_TW.put("current_balance", "當前餘額：");
        zh_TW.put("still_need_pay", "還需要儲值： ");
        zh_TW.put("mycard_number", "卡號：");
        zh_TW.put("enter_mycard_number", "請輸入序號");
        zh_TW.put("mycard_password", "密碼：");
        zh_TW.put("enter_mycard_password", "請輸入密碼");
        // mycard_pay_tip is a heading whose body is spread over mycard_pay_tip_content1 to
        // mycard_pay_tip_content3. Each part carries its own leading number, and the third part is
        // far longer than the others, so a view showing it needs room to wrap.
        zh_TW.put("mycard_pay_tip", "MyCard及點卡支付須知");
        zh_TW.put("mycard_pay_tip_content1", "1.MyCard系統於每週一早上8:00到9:30進行系統維護。在此期間，需要使用MyCard儲值的玩家請在維護時間過後再進行儲值。");
        zh_TW.put("mycard_pay_tip_content2", "2.單一客戶利用手機以及電信辦理儲值每日不能超過兩筆。");
        zh_TW.put("mycard_pay_tip_content3", "3.卡購買禮包時，如果所用點卡的金額不足以購買選擇的禮包，系統會記錄下您已經儲值的金額，當累計金額足夠時，系統會給您發放禮包，同時清空您為該禮包儲值的金額記錄，累計金額超過禮包價格，則超過部份將換算為元寶發放。 儲值完成后提示“失敗”的話，請嘗試重新進入儲值界面點擊商品來查詢最新信息， 或聯繫遊戲GM進行處理！");
        zh_TW.put("pay_success", "支付成功");
        zh_TW.put("had_pay_amount", "訂單金額：");
        zh_TW.put("account_balance", "帳戶餘額：");
        zh_TW.put("horizontal_title", "儲值購點");
        zh_TW.put("common_text1", "請確認禮包和金額後，點擊立即儲值，完成購買。");
        zh_TW.put("common_text2", "溫馨提示");
        zh_TW.put("common_text3", "請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。");
        zh_TW.put("web_atm_text1", "WebATM儲值須知");
        zh_TW.put("web_atm_text2", "支持臺灣所有銀行，包括上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行等");
        zh_TW.put("bank_text1", "儲值帳戶");
        // Each *_not_empty value is the message for one empty input: bank account, name, bank
        // name, pay time, and the card number and password. The matching label and hint keys
        // appear earlier in the table.
        zh_TW.put("bank_account_not_empty", "卡號不可為空");
        zh_TW.put("name_not_empty", "姓名不可為空");
        zh_TW.put("bank_name_not_empty", "付款銀行不可為空");
        zh_TW.put("pay_time_not_empty", "付款時間不可為空");
        zh_TW.put("my_card_number_not_empty", "帳號不可以為空");
        zh_TW.put("my_card_password_not_empty", "密碼不可以為空");
        zh_TW.put("pay_result_tip", "提示訊息");
        zh_TW.put("confirm", "確認");
        // A complete sentence meant to be shown on its own, unlike the pay_success_1 and
        // pay_success_2 pair that follows.
        zh_TW.put("pay_fail_to_balance", "由於您的儲值金額不足以購買當前禮包，系統自動將您的金額放入餘額中，請繼續儲值以完成購買。");
        // pay_success_1 and pay_success_2 are two pieces of one message. In every locale the
        // second piece begins with a comma, so it reads as a continuation placed after other text
        // rather than as a line of its own.
        zh_TW.put("pay_success_1", "成功購買");
        zh_TW.put("pay_success_2", "，請注意查收");
        zh_TW.put("recharge_search", "儲值查詢中");
        zh_TW.put("search_recharge_failed", "訂單查詢失敗！若已付款成功，請檢查遊戲內物品是否到賬或聯繫客服處理。");
        zh_TW.put("other_pay_amount", "其他金額");
        // Registers the finished table under "zh_TW". The map object itself is stored, so
        // purchaseWords.get("zh_TW") returns this same map, and any later put through the local
        // variable would show through that lookup.
        purchaseWords.put("zh_TW", zh_TW);

        // The zh_CN table repeats the zh_TW keys and adds mol_tip and one_card_tip at its end. Its
        // values are separate string literals, so editing a zh_TW entry does not change the
        // matching zh_CN entry.
        HashMap<String, String> zh_CN = new HashMap<>();
        zh_CN.put("need_pay", "您需要支付");
        zh_CN.put("choose_pay_method", "储值方式");
        zh_CN.put("more", "更多");
        zh_CN.put("recharge", "立即储值");
        zh_CN.put("recharge_tip", "储值须知");
        zh_CN.put("recharge_tip_content1", "1.请在储值前确认*****不接受退款，玩家储值视为接受此条款。");
        zh_CN.put("recharge_tip_content2", "2.因为汇率浮动，实际需要储值的金额可能会出现少许偏差，请在储值前确认。");
        zh_CN.put("back_to_upper", "返回");
        zh_CN.put("pay_method", "储值方式");
        zh_CN.put("all", "全部");
        zh_CN.put("show_balance", "  (余额 ");
        zh_CN.put("had_pay_amount", "订单金额：");
        zh_CN.put("pay_bank_info", "汇款银行信息");
        zh_CN.put("bank_name", "银行名称：");
        zh_CN.put("bank_name_content", "中国信托-分行:营业部");
        zh_CN.put("virtual_bank_name_content", "玉山银行-民权分行");
        zh_CN.put("bank_code", "银行代码：");
        zh_CN.put("bank_account", "银行账户：");
        zh_CN.put("account_name", "账户戶名：");
        zh_CN.put("account_name_content", "范例网络公司");
        zh_CN.put("vip_manager", "VIP 经理：");
        zh_CN.put("vip_manager_content1", "VIP经理小安");
        zh_CN.put("vip_manager_content2", "(指定汇款账户享专属优惠)");
        zh_CN.put("service_time", "服务时间：");
        zh_CN.put("service_time_bank1", "周一 ~ 周五");
        zh_CN.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (暂定)");
        zh_CN.put("transfer_time", "转账时间：");
        zh_CN.put("transfer_time_content", "ATM 24小时\n银行临柜汇款  9:00~15:30\n邮局汇款   8:00~17:00");
        zh_CN.put("confirm_and_pay", "确认并储值");
        zh_CN.put("back_to_game", "返回游戏");
        zh_CN.put("ask_for_invoice", "索取发票");
        zh_CN.put("back_after_invoice", "索取发票并返回游戏");
        zh_CN.put("real_name", "真实：");
        zh_CN.put("enter_real_name", "请填写真实姓名");
        zh_CN.put("mail_address", "邮寄地址：");
        zh_CN.put("enter_mail_address", "请填写邮寄地址");
        zh_CN.put("zip_code", "邮编区号：");
        zh_CN.put("enter_zip_code", "请填写邮编区号");
        zh_CN.put("virtual_account", "付款虚拟账号：");
        zh_CN.put("pay_amount", "付款金额：");
        zh_CN.put("vir_bank_result_tip", "您的订单已经产生，请按页面提示中的处置账户直接進行转账(汇款)的动作，成功后系统将自动发送相应虚拟币到你的游戏账号中。无需再填写任何汇款资料！");
        zh_CN.put("confirm_pay_info", "确认储值信息");
        zh_CN.put("account_last_five_num", "账号末五码");
        zh_CN.put("enter_account_num", "请输入卡号");
        zh_CN.put("pay_name", "付款姓名");
        zh_CN.put("enter_pay_name", "请输入姓名");
        zh_CN.put("pay_bank", "付款银行");
        zh_CN.put("enter_pay_bank", "请输入付款银行");
        zh_CN.put("pay_time", "付款時間");
        zh_CN.put("choose_currency", "选择支付币种");
        zh_CN.put("choose_gear", "选择支付档位");
        zh_CN.put("current_balance", "当前余额：");
        zh_CN.put("still_need_pay", "还需要储值： ");
        zh_CN.put("mycard_number", "卡号：");
        zh_CN.put("enter_mycard_number", "请输入序号");
        zh_CN.put("mycard_password", "密码：");
        zh_CN.put("enter_mycard_password", "请输入密码");
        zh_CN.put("mycard_pay_tip", "MyCard及点卡支付须知");
        zh_CN.put("mycard_pay_tip_content1", "1.MyCard系统于每周一早上8:00到9:30进行系统维护。在此期间，需要使用MyCard储值的玩家请在维护时间过后再进行储值。");
        zh_CN.put("mycard_pay_tip_content2", "2.单一客户利用手机以及电信办理储值每日不能超过两笔。");
        zh_CN.put("mycard_pay_tip_content3", "3.卡購買禮包時，如果所用點卡的金額不足以購買選擇的禮包，系統會記錄下您已經儲值的金額，當累計金額足夠時，系統會給您發放禮包，同時清空您為該禮包儲值的金額記錄，累計金額超過禮包價格，則超過部份將換算為元寶發放。 儲值完成后提示“失敗”的話，請嘗試重新進入儲值界面點擊商品來查詢最新信息， 或聯繫遊戲GM進行處理！");
        zh_CN.put("pay_success", "支付成功");
        zh_CN.put("had_pay_amount", "訂單金額：");
        zh_CN.put("account_balance", "帳戶餘額：");
        zh_CN.put("horizontal_title", "储值购点");
        zh_CN.put("common_text1", "请确认礼包和金额后，点击立即储值，完成购买。");
        zh_CN.put("common_text2", "温馨提示");
        zh_CN.put("common_text3", "请在储值前确认该支付方式不接受退款，玩家储值视为接受此条款。");
        zh_CN.put("web_atm_text1", "WebATM儲值須知");
        zh_CN.put("web_atm_text2", "支持臺灣所有銀行，包括上海銀行、土地銀行、中國信託、中華郵政、台北富邦、台新銀行、台灣銀行、玉山銀行、兆豐銀行、合作金庫、國泰世華、第一銀行、華南銀行、新光銀行、彰化銀行等");
        zh_CN.put("bank_text1", "儲值帳戶");
        zh_CN.put("bank_account_not_empty", "卡號不可為空");
        zh_CN.put("name_not_empty", "姓名不可為空");
        zh_CN.put("bank_name_not_empty", "付款銀行不可為空");
        zh_CN.put("pay_time_not_empty", "付款時間不可為空");
        zh_CN.put("my_card_number_not_empty", "帳號不可以為空");
        zh_CN.put("my_card_password_not_empty", "密碼不可以為空");
        zh_CN.put("pay_result_tip", "提示訊息");
        zh_CN.put("confirm", "確認");
        zh_CN.put("pay_fail_to_balance", "由于您的储值金额不足以购买当前礼包，系统自动将您的金额放入余额中，请继续储值以完成购买。");
        zh_CN.put("pay_success_1", "成功购买");
        zh_CN.put("pay_success_2", "，请注意查收");
        zh_CN.put("recharge_search", "储值查询中");
        zh_CN.put("search_recharge_failed", "订单查询失败！若已付款成功，请检查游戏内物品是否到账或联系客服处理。");
        zh_CN.put("other_pay_amount", "其他金额");
        // Built from three string literals joined with +, which Java folds into one constant. The
        // first two parts end in \n, so the tip shows as three numbered lines. Only the zh_CN and
        // en_EN tables put mol_tip and one_card_tip, so a get for either key on the zh_TW, de_DE
        // or fr_FR table returns null.
        zh_CN.put("mol_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n" +
                "2. MOL 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n" +
                "3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        // Uses the same three-line layout as mol_tip, joined the same way. In zh_CN only the
        // second line's wording differs between the two tips; in en_EN the two values are
        // identical text.
        zh_CN.put("one_card_tip", "1.請在儲值前確認该支付方式不接受退款，玩家儲值視為接受此條款。\n" +
                "2. Card 點數儲值可連續儲值多張點卡，將點數積累到餘額中一並使用，方便購買所需的商品。\n" +
                "3.如果儲值的數額大於商品價格，則多餘的點數將儲存在餘額中，當餘額點數足夠購買商品時，優先使用餘額支付。");
        // Registers zh_CN under the exact key "zh_CN". Locale keys are compared with
        // String.equals, so a tag written with a hyphen, such as "zh-CN", finds nothing and get
        // returns null.
        purchaseWords.put("zh_CN", zh_CN);

        // English strings. Several values begin with a space, for example confirm_pay_info and
        // current_balance. That spacing is part of what a view shows if the text is used as is.
        HashMap<String, String> en_EN = new HashMap<>();
        en_EN.put("need_pay", "Need to pay");
        en_EN.put("choose_pay_method", "Select Payment Method");
        en_EN.put("more", "More");
        en_EN.put("recharge", "Recharge");
        en_EN.put("recharge_tip", "Recharge Tips");
        en_EN.put("recharge_tip_content1", "1. Before payment, kindly confirm that purchase method does not support refund, to continue payment will be considered as accepting this policy.");
        en_EN.put("recharge_tip_content2", "2. Actual payment amount will be changed according to local currency rate, please confirm with local currency rate.");
        en_EN.put("back_to_upper", "Back");
        en_EN.put("pay_method", "Payment Method");
        en_EN.put("all", "All");
        en_EN.put("show_balance", "  (Balance ");
        en_EN.put("had_pay_amount", "Payment Amount: ");
        en_EN.put("pay_bank_info", "Bank-transfer info");
        en_EN.put("bank_name", "Bank Name:");
        en_EN.put("bank_name_content", "China Trustfund");
        en_EN.put("virtual_bank_name_content", "Yushan Bank");
        en_EN.put("bank_code", "Bank Code");
        en_EN.put("bank_account", "Bank Account:");
        en_EN.put("account_name", "Account Name");
        en_EN.put("account_name_content", " Example Network Co. ");
        en_EN.put("vip_manager", "VIP Manager:");
        en_EN.put("vip_manager_content1", "VIP Manager Alex");
        en_EN.put("vip_manager_content2", "VIP Manager Alex");
        en_EN.put("service_time", "Service Time:");
        en_EN.put("service_time_bank1", "Monday-Friday");
        en_EN.put("service_time_bank2", "AM 10:00 ~ PM 20:00");
        en_EN.put("transfer_time", "Transfer Time:");
        en_EN.put("transfer_time_content", "ATM 24 Hour\nBank Counter Transfer  9:00~15:30\nMail Transfer  8:00~17:00");
        en_EN.put("confirm_and_pay", "Confirm and Pay");
        en_EN.put("back_to_game", "Back to Game");
        en_EN.put("ask_for_invoice", "Ask for Invoice");
        en_EN.put("back_after_invoice", "Ask for Invoice and Back to Game");
        en_EN.put("real_name", "Real name:");
        en_EN.put("enter_real_name", "Please enter real name");
        en_EN.put("mail_address", "Mail address:");
        en_EN.put("enter_mail_address", "Please enter mail address");
        en_EN.put("zip_code", "Zip Code");
        en_EN.put("enter_zip_code", "Please enter zip code");
        en_EN.put("virtual_account", "Virtual account:");
        en_EN.put("pay_amount", "Pay Amount");
        en_EN.put("vir_bank_result_tip", "Your order has created, please follow the guide to finish transferring, after this, the system will send you the currency in game. You don’t need to fill in other transfer info.");
        en_EN.put("confirm_pay_info", " Confirm recharge info");
        en_EN.put("account_last_five_num", " Last 5 numbers of account");
        en_EN.put("enter_account_num", " Enter card number");
        en_EN.put("pay_name", " Payment Name");
        en_EN.put("enter_pay_name", " Enter Name");
        en_EN.put("pay_bank", " Recharge Bank");
        en_EN.put("enter_pay_bank", " Enter Recharge Bank");
        en_EN.put("pay_time", " Time of Recharge");
        en_EN.put("choose_currency", " Select Currency");
        en_EN.put("choose_gear", " Select");
        en_EN.put("current_balance", " Current Balance :");
        en_EN.put("still_need_pay", " Still need to recharge: ");
        en_EN.put("mycard_number", " Mycard Number:");
        en_EN.put("enter_mycard_number", " Enter Paycard Number");
        en_EN.put("mycard_password", " Password:");
        en_EN.put("enter_mycard_password", " Enter Password");
        en_EN.put("mycard_pay_tip", " mycard Recharge Notice");
        en_EN.put("mycard_pay_tip_content1", "1. Mycard system will be maintained during AM 8:00- AM 9:30 every Monday. Please recharge with Mycard payment method after or before this time.");
        en_EN.put("mycard_pay_tip_content2", "2. Single player recharge with phone and telecom cannot over 2 orders per day.");
        en_EN.put("mycard_pay_tip_content3", "3. If there is not enough balance to recharge current pack, system will send your points in your current balance, when the points have enough to pay for the pack, system will send you pack that you recharged and clear your recharging records. When your points over current pack, the over parts will be sent as diamonds in currency rate. If there is “Fail” notification, please enter recharge page again and click product for more info, or you can contact our GM for help.");
        en_EN.put("pay_success", " Recharge Success");
        en_EN.put("had_pay_amount", " Recharge Amount: ");
        en_EN.put("account_balance", " Account Balance:");
        en_EN.put("horizontal_title", " Recharge");
        en_EN.put("common_text1", "After confirming the Pack & Amount, click Recharge to complete payment.");
        en_EN.put("common_text2", "FYI");
        en_EN.put("common_text3", "Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.");
        en_EN.put("web_atm_text1", " WebATM Recharge Notice ");
        en_EN.put("web_atm_text2", " Available to all Taiwan Banks, including Bank of Shanghai, Land Bank of Taiwan, CTBC Bank, Chunghwa Post, Fubon Bank, Taishin International Bank, Bank of Taiwan, E. Sun Bank, Mega Bank, Cooperative Bank, Cathay United Bank, First Bank, Hua Nan Bank, Shin Kong Bank and Chang Hwa Bank, etc ");
        en_EN.put("bank_text1", "Bank Account");
        en_EN.put("bank_account_not_empty", "Bank Account can’t be empty");
        en_EN.put("name_not_empty", "Name can’t be empty");
        en_EN.put("bank_name_not_empty", "Bank name can’t be empty");
        en_EN.put("pay_time_not_empty", "Pay time can’t be empty");
        en_EN.put("my_card_number_not_empty", "Mycard number can’t be empty");
        en_EN.put("my_card_password_not_empty", "Mycard password can’t be empty");
        en_EN.put("pay_result_tip", "Result Tip");
        en_EN.put("confirm", "Confirm");
        en_EN.put("pay_fail_to_balance", "Not enough balance to recharge current pack, system will send your points in your current balance, please continue recharging to finish the payment.");
        en_EN.put("pay_success_1", "Recharge Succeed");
        en_EN.put("pay_success_2", ", please do notice");
        en_EN.put("recharge_search", "Searching for order");
        en_EN.put("search_recharge_failed", "Failed searching, please check your game to see if you get items or contact our GM in game for more info.");
        en_EN.put("other_pay_amount", "Ohter");
        en_EN.put("mol_tip", "1. Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.\n" +
                "2. Card points can be stored continuously with multiple cards so that players can store them together to purchase the items needed.\n" +
                "3. If the amount of recharge is greater than the price of the commodity, the extra points will be stored in the balance. When the balance points are sufficient to purchase the commodity, the balance will be used first.");
        en_EN.put("one_card_tip", "1. Before completing payment, please be noted that this purchase method does not support refunds, to proceed with this payment will be considered as accepting this policy.\n" +
                "2. Card points can be stored continuously with multiple cards so that players can store them together to purchase the items needed.\n" +
                "3. If the amount of recharge is greater than the price of the commodity, the extra points will be stored in the balance. When the balance points are sufficient to purchase the commodity, the balance will be used first.");
        // The registration key is the literal "en_EN". A tag taken from java.util.Locale.toString,
        // such as "en_US" or "en_GB", does not match it, so purchaseWords.get("en_US") is null,
        // and chaining .get("recharge") on that result throws NullPointerException.
        purchaseWords.put("en_EN", en_EN);

        purchaseWords.put("en_EN", en_EN);

        // The de_DE table holds the shared keys but not mol_tip or one_card_tip. Many of its
        // labels end with a colon inside the value, for example bank_name and current_balance, so
        // a caller that appends its own colon would show two.
        HashMap<String, String> de_DE = new HashMap<>();
        de_DE.put("need_pay", "Bitte zahlen");
        de_DE.put("choose_pay_method", "Zahlungsmethoden");
        de_DE.put("more", "Mehr");
        de_DE.put("recharge", "Aufladen");
        de_DE.put("recharge_tip", "Tipps fürs Aufladen");
        de_DE.put("recharge_tip_content1", "1. Bitte bestätigen Sie vor der Aufladung **** Zahlungen können nicht rückerstattet werden. Mit der Aufladung wird Kauf für den ausgewählten Artikel akzeptiert.");
        de_DE.put("recharge_tip_content2", "2. Durch Kursänderung kann der angezeigte Betrag schwanken. Bitte bestätigen Sie vor der Aufladung.");
        de_DE.put("back_to_upper", "Letzte Seite");
        de_DE.put("pay_method", "Zahlungsmethode");
        de_DE.put("all", "Alles");
        de_DE.put("show_balance", "  (Saldo ");
        de_DE.put("had_pay_amount", "Summe：");
        de_DE.put("pay_bank_info", "Bank-Info.");
        de_DE.put("bank_name", "Bank-Name：");
        de_DE.put("bank_name_content", " CTBC Bank-Filiale: Verkaufsabteilung");
        de_DE.put("virtual_bank_name_content", " E.SUN BANK-Mingquan-Filiale");
        de_DE.put("bank_code", " SWIFT Code:");
        de_DE.put("bank_account", "Bankkonto:");
        de_DE.put("account_name", "Kontoname:");
        de_DE.put("account_name_content", "Beispiel Netzwerk AG");
        de_DE.put("vip_manager", "VIP Manager:");
        de_DE.put("vip_manager_content1", "VIP Manager Mia");
        de_DE.put("vip_manager_content2", "( Mit einer Überweisung auf das bestimmte Konto werdenVorteile gegeben.)");
        de_DE.put("service_time", "Servicezeit:");
        de_DE.put("service_time_bank1", "Montag ~ Freitag");
        de_DE.put("service_time_bank2", "AM 10:00 ~ PM 20:00 (Vorläufig)");
        de_DE.put("transfer_time", "Date: ");
        de_DE.put("transfer_time_content", " ATM 24h\n An der Kasse überweisen  9:00~15:30\n Auf das Post überweisen   8:00~17:00");
        de_DE.put("confirm_and_pay", " Bestätigen und aufladen");
        de_DE.put("back_to_game", "Zurück");
        de_DE.put("ask_for_invoice", "Kassenzettel nehmen");
        de_DE.put("back_after_invoice", "Kassenzettel nehmen und zurückkehren");
        de_DE.put("real_name", "Name:");
        de_DE.put("enter_real_name", "Geben Sie Vor- und Nachnamen ein");
        de_DE.put("mail_address", "Adresse:");
        de_DE.put("enter_mail_address", "Geben Sie Ihre Adresse ein");
        de_DE.put("zip_code", "Postleitzahl:");
        de_DE.put("enter_zip_code", "Geben Sie Ihre Postleitzahl ein");
        de_DE.put("virtual_account", "Virtuelles Konto:");
        de_DE.put("pay_amount", "Summe:");
        de_DE.put("vir_bank_result_tip", " Ihre Bestellung wird schon erstellt. Bitte überweisen Sie den Betrag direkt auf das auf der Seite angezeigteKonto. Danach werden die entsprechenden Ressourcen automatisch auf Ihrem Spiel-Konto gutgeschrieben. Sie brauchen keine andere Infomationen anzugeben!");
        de_DE.put("confirm_pay_info", " Aufladungsinfo. bestätigen");
        de_DE.put("account_last_five_num", " Letzte 5 Konto-Ziffern");
        de_DE.put("enter_account_num", "Geben Sie Ihre Kartennummer ein");
        de_DE.put("pay_name", "Name");
        de_DE.put("enter_pay_name", "Geben Sie Ihren Namen ein");
        de_DE.put("pay_bank", "Bank");
        de_DE.put("enter_pay_bank", "Geben Sie die Bank ein");
        de_DE.put("pay_time", "Date");
        de_DE.put("choose_currency", "Bitte wählen Sie eine Währung für Bezahlung aus");
        de_DE.put("choose_gear", "Wählen Sie die Zahlungsstufe aus");
        de_DE.put("current_balance", "Saldo:");
        de_DE.put("still_need_pay", "Noch benötigte Aufladung: ");
        de_DE.put("mycard_number", "Kartennummer:");
        de_DE.put("enter_mycard_number", "Geben Sie Ihre Kartennummer ein");
        de_DE.put("mycard_password", "Passwort:");
        de_DE.put("enter_mycard_password", "Geben Sie Ihr Passwort ein");
        de_DE.put("mycard_pay_tip", "Tipps für MyCard-Bezahlung");
        de_DE.put("mycard_pay_tip_content1", "1. Das System von MyCard wird am jeden Montag von 8:00 Uhr bis 9:30 Uhrgewartet. Wer per MyCardzur dieser Zeitaufladet muss bis zum Ende der Systems Wartung warten");
        de_DE.put("mycard_pay_tip_content2", "2. Jeder Benutzer darf täglich durchdas Handy und Telecom nicht mehr als zweimal aufladen. ");
        de_DE.put("mycard_pay_tip_content3", "3. Falls nicht ausreichen Geld auf der Karte beim vorhanden ist für den Kauf des Pakets, wird die von Ihnen schon aufgeladene Summe vom System dokumentiert. Wenn die Summe genügend ist, wird Ihnen das Paket geschickt und geichzeitig wird die dokumentierte Summe gelerrt. Falls die kumulierte Summe höher als der Preis des Pakets wäre, wird die überflüssige Summe zu einer entsprechenden Mnege vom Diamant, die auch geschickt wird. Wenn Sie nach der Aufladung eine Nachricht bekommen, dass die Aufladung fehlgeschlagen ist, bitte versuchen Sie, erneut auf die Aufladeseiste zu gehen und die Waren anzuklicken, um die neueste Infomationen davon nachzusehen. Oder Sie können die GM im Spiel kontaktieren, um es zu erledigen!");
        de_DE.put("pay_success", "Erfolgreich bezahlt");
        de_DE.put("had_pay_amount", "Summe");
        de_DE.put("account_balance", "Saldo");
        de_DE.put("horizontal_title", "Tipps");
        de_DE.put("common_text1", " Bitte bestätigen Sie das Paket und die Summe. Danach klicken Sie Aufladen an, um den Kauf zu bestätigen.");
        de_DE.put("common_text2", "Hinweise");
        de_DE.put("common_text3", "Bitte bestätigen Sie vor der Aufladung, es kann nicht erstattet werden. Mit einer Aufladung akzeptieren Sie den Kauf des ausgewählten Artikels.");
        de_DE.put("web_atm_text1", "Tipps für Aufladung per WebATM");
        de_DE.put("web_atm_text2", "Alle Banken inTaiwan werden unterstützt, einschließlich Bank von Shanghai, Tudi Bank, CTBC Bank, Chunghwa Post, Fubon Bank, Taixin Bank, Taiwan Bank, E.SUN BANK, Zhaofeng Bank, Taiwan Cooperative Bank, Cathay United Bank, First Bank, HUA NAN BANK, Shin Kong Bank, Chang Hwa Bank usw.");
        de_DE.put("bank_text1", "Aufladenkonto");
        de_DE.put("bank_account_not_empty", "Kartennummer muss eingegeben werden");
        de_DE.put("name_not_empty", "Name muss eingegeben werden");
        de_DE.put("bank_name_not_empty", " Bank muss eingegeben werden");
        de_DE.put("pay_time_not_empty", "Date muss eingegeben werden");
        de_DE.put("my_card_number_not_empty", "Konto muss eingegeben werden");
        de_DE.put("my_card_password_not_empty", "Passwort muss eingegeben werden");
        de_DE.put("pay_result_tip", "Hinweis");
        de_DE.put("confirm", "Bestätigen");
        de_DE.put("pay_fail_to_balance", " Wegen Ihrer ungenügende Summe darf das Paket nicht gekauft werden. Die Summe wird Ihrem Saldo automatisch hinzugefügt. Bitte laden Sie weiter auf, um den Kauf zu erledigen.");
        de_DE.put("pay_success_1", "Erfolgreich gekauft");
        de_DE.put("pay_success_2", ", bitte achten Sie auf dieauf die Aufnahme.");
        de_DE.put("recharge_search", "Wird gesucht");
        de_DE.put("search_recharge_failed", "Suchen nach der Bestellung fehlgeschlagen! Wenn Sie schon erfolgreich bezahlt haben, bitte gucken Sie im Spiel, ob die Ressourcen schon gutgeschrieben sind.Falls nicht kontaktieren Sie bitte die GM im Spiel.");
        de_DE.put("other_pay_amount", "Andere Bezahlungen");
        // After this put, purchaseWords holds four locales: zh_TW, zh_CN, en_EN and de_DE.
        purchaseWords.put("de_DE", de_DE);

        // Many fr_FR values end with a trailing space, for example more and recharge, and that
        // space is part of the stored string. Labels that carry a colon write it as a space
        // followed by the colon, as in bank_name.
        HashMap<String, String> fr_FR = new HashMap<>();
        fr_FR.put("need_pay", "Besoin de payer ");
        fr_FR.put("choose_pay_method", "Moyen de recharge ");
        fr_FR.put("more", "Plus ");
        fr_FR.put("recharge", "Recharger ");
        fr_FR.put("recharge_tip", "Attention ");
        fr_FR.put("recharge_tip_content1", "1. Avant rechargement, vous acceptez les termes suivants: SAMPLEPLAY n'accepte aucun remboursement. Une recharge, équivaut à acceptation tacite de cette règle.");
        fr_FR.put("recharge_tip_content2", "2. En raison du taux de change, la somme rechargée peut varier.l.Veuillez confirmer avant de recharger.");
        fr_FR.put("back_to_upper", "Retour ");
        fr_FR.put("pay_method", "Moyen de recharge ");
        fr_FR.put("all", "Total ");
        fr_FR.put("show_balance", "  (Solde ");
        fr_FR.put("had_pay_amount", "Commande : ");
        fr_FR.put("pay_bank_info", "Infos bancaires ");
        fr_FR.put("bank_name", "Nom de banque : ");
        fr_FR.put("bank_name_content", "Chine Trust-Succursale: Affaire ");
        fr_FR.put("virtual_bank_name_content", "E.Sun Bank - Succursale ");
        fr_FR.put("bank_code", " BIC : ");
        fr_FR.put("bank_account", "Compte bancaire : ");
        fr_FR.put("account_name", "Nom de banque : ");
        fr_FR.put("account_name_content", "Exemple Réseau SA");
        fr_FR.put("vip_manager", "Manager de VIP : ");
        fr_FR.put("vip_manager_content1", "Manager VIP Leo");
        fr_FR.put("vip_manager_content2", "(Recharger dans le compte désigné pour bénéficier des réductions)");
        fr_FR.put("service_time", "Horaires de service : ");
        fr_FR.put("service_time_bank1", "Lundi ~ vendredi 6h ~ 15h");
        fr_FR.put("service_time_bank2", "6h ~ 15h");
        fr_FR.put("transfer_time", "Temps de transfert : ");
        fr_FR.put("transfer_time_content", " ATM: 24 h\n Virement bancaire  9:00~15:30\n Virement de poste 9:00~15:30");
        fr_FR.put("confirm_and_pay", "Confirmer et recharger");
        fr_FR.put("back_to_game", "Retour ");
        fr_FR.put("ask_for_invoice", "Facture");
        fr_FR.put("back_after_invoice", "Facture et retour");
        fr_FR.put("real_name", "Vrai nom : ");
        fr_FR.put("enter_real_name", "Entrer votre vrai nom");
        fr_FR.put("mail_address", "Adresse : ");
        fr_FR.put("enter_mail_address", "Entrer adresse");
        fr_FR.put("zip_code", "Code postal : ");
        fr_FR.put("enter_zip_code", "Entrer code postal ");
        fr_FR.put("virtual_account", " Compte de paiement : ");
        fr_FR.put("pay_amount", " Somme : ");
        fr_FR.put("vir_bank_result_tip", "Votre commande a été reçue. Veuillez suivre le guide de compte pour recharger directement (Envois de fonds). Après l'achat, le système enverra automatiquement les diamants à votre compte. Pas besoin de remplir des informations!");
        fr_FR.put("confirm_pay_info", "Confirmer info");
        fr_FR.put("account_last_five_num", "Derniers 5 chiffres ");
        fr_FR.put("enter_account_num", "Compte ");
        fr_FR.put("pay_name", "Nom");
        fr_FR.put("enter_pay_name", "Nom");
        fr_FR.put("pay_bank", "Banque ");
        fr_FR.put("enter_pay_bank", "Banque ");
        fr_FR.put("pay_time", "Temps");
        fr_FR.put("choose_currency", "Monnaie de payer");
        fr_FR.put("choose_gear", "Échelle de payer");
        fr_FR.put("current_balance", "Solde:");
        fr_FR.put("still_need_pay", "Besoin payer: ");
        fr_FR.put("mycard_number", "Numéro de compte ");
        fr_FR.put("enter_mycard_number", "Numéro de compte");
        fr_FR.put("mycard_password", "Passe de code : ");
        fr_FR.put("enter_mycard_password", "Passe de code ");
        fr_FR.put("mycard_pay_tip", "Attention ");
        fr_FR.put("mycard_pay_tip_content1", "1. Le système MyCard effectue la maintenance du système tous les lundis de 8h00 à 9h30. Pendant ce temps, les joueurs doivent recharger après le temps de maintenance, s’ils veulent recharger en utilisant MyCard.");
        fr_FR.put("mycard_pay_tip_content2", "2. Un client ne peut pas recharger plus de deux fois par jour en utilisant le téléphone et les télécommunications. ");
        fr_FR.put("mycard_pay_tip_content3", "3. Le système enregistre le montant que vous avez rechargé, si le solde de votre carte ne suffit pas pour le pack que vous voulez acheter, si le rechargement cumulé atteint le seuil, le système envoye le pack pour vous, et en même temps, le système vide l'histoire de rechargement pour ce pack, si le rechargement cumulé surmonte le prix de pack, le surplus sera converti en diamants. Si le message «Échec» s'affiche après la fin du rechargement, veuillez ré-entrer dans l'interface de recharger pour vérifier les dernières informations ou contactez le GM du jeu pour régler ce problème!");
        fr_FR.put("pay_success", "Succès ");
        fr_FR.put("had_pay_amount", "Somme : ");
        fr_FR.put("account_balance", "Solde : ");
        fr_FR.put("horizontal_title", "Recherger ");
        fr_FR.put("common_text1", "Après la confirmation sur le pack et la somme, cliquer Recharger pour finir l'achat ");
        fr_FR.put("common_text2", "Remarques ");
        fr_FR.put("common_text3", "Confirmez qu'il n'accepte pas les remboursements et si vous avez rechargé, cela signifie que vous avez accepté cette règle.");
        fr_FR.put("web_atm_text1", "WebATM Attention ");
        fr_FR.put("web_atm_text2", "Accepte tous les banques de Taiwan, conclus Bank Of Shanghai, Land bank of Taiwan , Chine Trust, China Poste, Taibei Fubon, Bank Of Taixin, Bank Of Taiwan, E.Sun Bank, Zhaofeng Bank, Taiwan Cooperative Bank, Caithay United Bank, First Bank, Hua Nan Bank, Xin Guan bank, Chang Hua Bank, etc.");
        fr_FR.put("bank_text1", "Compte ");
        fr_FR.put("bank_account_not_empty", "Le compte ne peut pas être vide ");
        fr_FR.put("name_not_empty", "Le nom ne peut pas être vide ");
        fr_FR.put("bank_name_not_empty", "Le banque ne peut pas être vide ");
        fr_FR.put("pay_time_not_empty", "Le temps ne peut pas être vide ");
        fr_FR.put("my_card_number_not_empty", "Le numéro ne peut pas être vide ");
        fr_FR.put("my_card_password_not_empty", "Le cdp ne peut pas être vide ");
        fr_FR.put("pay_result_tip", "Information ");
        fr_FR.put("confirm", "Confirmer ");
        fr_FR.put("pay_fail_to_balance", " Rechargement insuffisant pour l'achat du pack, le paiement a échoué, la somme vous sera restituée automatiquement. Veuillez réessayez de recharger pour terminer l'achat.");
        fr_FR.put("pay_success_1", "Réussi ");
        fr_FR.put("pay_success_2", ", veillez vérifier");
        fr_FR.put("recharge_search", "S'enquérir");
        fr_FR.put("search_recharge_failed", "La consultation a échoué! Si le paiement a été effectué avec succès, veuillez vérifier si les articles du jeu sont reçus ou contacter GM pour régler le problème.");
        fr_FR.put("other_pay_amount", "Autre somme ");
        // Completes purchaseWords with five locales: zh_TW, zh_CN, en_EN, de_DE and fr_FR. Looking
        // up any other locale string returns null.
        purchaseWords.put("fr_FR", fr_FR);


        // Maps a payment method id to the name of the view used for it. Ids are matched with
        // String.equals, so case and spelling must agree: get("paysafecard") returns
        // "fixedAmount", while get("PaySafeCard") or any unlisted id returns null, which a caller
        // must handle. The values come from eight names: common, myCard, mol, webAtm, bank,
        // virtualBank, fixedAmount and oneCard.
        payMethodToView = new HashMap<>();
        // Most ids map to common, and only a few select a dedicated view. A new id that needs no
        // special layout can therefore map to common like these.
        payMethodToView.put("mycard_billing", "common");
        // Of the three mycard ids here, only mycard_ingame uses the myCard view; mycard_billing
        // and mycard_costpoint map to common.
        payMethodToView.put("mycard_ingame", "myCard");
        payMethodToView.put("mycard_costpoint", "common");
        payMethodToView.put("mol_wallet", "common");
        // Of the mol ids, only mol_point maps to mol. mol_wallet uses common, and mol_card,
        // further down, uses oneCard.
        payMethodToView.put("mol_point", "mol");
        payMethodToView.put("paypal", "common");
        // web_atm is the only id mapped to webAtm.
        payMethodToView.put("web_atm", "webAtm");
        payMethodToView.put("alipay", "common");
        // The key bank_transfer maps to the view bank, while the key bank on the next line maps to
        // virtualBank. Id and view name are therefore not interchangeable: looking up "bank" never
        // yields "bank".
        payMethodToView.put("bank_transfer", "bank");
        payMethodToView.put("bank", "virtualBank");
        payMethodToView.put("paydibs", "common");
        payMethodToView.put("google_play", "common");
        payMethodToView.put("amazon_store", "common");
        payMethodToView.put("wxpay", "common");
        // paysafecard, globe_smart_sun and unipin are the three ids mapped to fixedAmount.
        payMethodToView.put("paysafecard", "fixedAmount");
        payMethodToView.put("xsolla", "common");
        payMethodToView.put("globe_smart_sun", "fixedAmount");
        payMethodToView.put("paymentwall", "common");
        payMethodToView.put("cashu", "common");
        payMethodToView.put("unipin", "fixedAmount");
        // mol_card and truemoney are the two ids mapped to oneCard.
        payMethodToView.put("mol_card", "oneCard");
        payMethodToView.put("truemoney", "oneCard");
        // Every entry from here to the end of the block maps to common.
        payMethodToView.put("indosat_bolt", "common");
        payMethodToView.put("singtel_m1_starhub", "common");
        payMethodToView.put("maxis", "common");
        payMethodToView.put("telko", "common");
        payMethodToView.put("xl", "common");
        payMethodToView.put("coda_bank", "common");
        payMethodToView.put("7-eleven", "common");
        payMethodToView.put("coda_bank", "common");
        payMethodToView.put("paysbuy", "common");
        payMethodToView.put("uc", "common");
        payMethodToView.put("tencent", "common");
        payMethodToView.put("qihoo", "common");
        payMethodToView.put("xiaomi", "common");
        payMethodToView.put("hw", "common");
        payMethodToView.put("oppo", "common");
        payMethodToView.put("vivo", "common");
    }


}
