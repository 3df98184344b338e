/*
 * Holds the game's constant tables: help, credit and location text, four coordinate pairs each for
 * cursors and labels, menu options, minigame rules, recipe prices with fish and sushi names, and a
 * shared small font. Each eventTable row is a flag, an amount and a message. Rows flagged "1"
 * describe money gained and rows flagged "0" money lost, and amounts are strings that a reader
 * must parse. Fields are initialized in textual order, some through static helper methods.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public interface GameData {

    /**
     * Seven values rising by 14 each, from 122 to 206.
     */
    public static final short[] rowOffsets = initRowOffsets();

    static short[] initRowOffsets() {
        return new short[] {
            0x007A, 0x0088, 0x0096, 0x00A4,
            0x00B2, 0x00C0, 0x00CE
        };
    }

    /**
     * Each entry holds a heading followed by its body text.
     */
    public static final String[][] helpTexts = new String[][] {
        new String[] {
            "游戏介绍",
            "女主角随着游戏剧情的发展得逐渐把自己的能力提高。每一位出场的人物的喜好不同，得根据他们的喜好去做寿司通过考核。然后通过到“鱼店”和“餐厅”进行小游戏挣钱，再根据不同人物的喜好，去研究所学习做寿司的方法每位考核的人物会要求你做5样不同的寿司。（一种寿司以有三种做法，对于一个考官可以有9种选 择）每种搭配只可以选择一次），根据不同的的寿司及做出寿司的好坏程度得到相应的分数。做完5种寿司一个考核情节随即完成，根据5种寿司的总分评判过关情况。失败则游戏结束，过关则进入下一位评委的剧情。直到第三次考核通关后游戏结束，根据三位评委的通关分数判断最终结局。",
        },
        new String[] {
            "操作说明",
            "方向键选择位置；中心键确定；左软键菜单；右软键取消或返回；小游戏中对应键盘1~9键"
        }
    };

    public static final String[] credits = new String[] {
            "版权:示例游戏公司",
            "国内授权:示例发行公司\n客服电话:\n000-00000000\n邮箱:service@publisher.example"
    };


    // ================= cursorPositions =================
    public static final short[][] cursorPositions = new short[][] {
        {55, 90},
        {120, 30},
        {138, 180},
        {195, 125}
    };

    // ================= labelPositions =================
    public static final short[][] labelPositions = new short[][] {
        {55, 90},
        {120, 30},
        {38, 150},
        {95, 95}
    };

    // ================= 场景描述 =================
    public static final String[] locationDescriptions = new String[] {
        "一家新开张的寿司店，是爸爸所有的积蓄投资的。这里可以进行“技术考核”、“查看冰箱”、“保存存进度”等操作。",
        "简单的陈设，一个很普通的餐厅，不过这里提供一些挣钱的机会。这里可以进行小游戏来打工挣钱。",
        "小型的鱼店，这里可以进行小游戏来打工挣钱。",
        "这个城市里的一家寿司研究所，可以在这里学习不同寿司的做法。"
    };

    // ================= 小游戏选项 =================
    public static final String[] miniGameOptions = new String[] {
        "打工挣钱的小游戏",
        "不知道会发生什么",
        "回到城市地图场景"
    };

    // ================= 学习菜谱选项 =================
    public static final String[] studyOptions = new String[] {
        "专程来学习寿司技术",
        "不知道会发生什么",
        "回到城市地图场景"
    };

    // ================= 随机事件表 =================
    public static final String[][] eventTable = new String[][] {
        {"1", "20", "在路边捡到20金币"},
        {"1", "80", "见义勇为政府奖励80金币"},
        {"1", "40", "买东西多找40金币"},
        {"1", "60", "意外伤害索赔60金币"},
        {"1", "100", "彩票中奖获得100金币"},
        {"0", "80", "被车撞伤，损失80金"},
        {"0", "20", "被狗咬伤,损失20金币"},
        {"0", "50", "违章停车,罚款50金币"},
        {"0", "5", "买饮料,消费5金币"},
        {"0", "10", "赈灾募捐10金币"},
        {"0", "20", "乱涂乱画,罚款20金币"},
        {"0", "80", "被高空坠物砸伤,医疗费80金币"},
        {"0", "20", "未发现假币,损失20金币"},
        {"0", "10", "围观打架负伤损失10金币"},
        {"0", "10", "钱包被盗损失10金币"}
    };

    /**
     * Three ascending int values, as many as the rows of recipePrices and fishNames.
     */
    public static final int[] bonusRates = new int[] {
        10, 20, 30
    };

    // ================= 规则描述 =================
    public static final String[] ruleDescriptions = new String[] {
        "游戏说明：屏幕中的九个水池分别对应按键1到9，捉到一次鱼得到10金币作为奖励，游戏时间30秒。",
        "游戏说明：将棋子移动到相隔的空位里，每一次成功的迁移可以获得8分奖励，同时吃掉被越过的棋子。规定时间内完成游戏可另外获得100分奖励。"
    };

    // ================= 其它数值常量 =================
    public static final short[] panelSize = new short[] {134, 85};
    public static final short[] cellGap = new short[] {14, 9};


    /**
     * Filled by initRecipePrices during interface initialization, so the table is complete before
     * any field access returns it.
     */
    public static final int[][] recipePrices = initRecipePrices();

    static int[][] initRecipePrices() {
        // Each row is allocated as int[3], so every slot starts at zero.
        int[][] table = new int[3][];
        table[0] = new int[3];
        // Column 0 of each row is never assigned and stays 0. Only columns 1 and 2 carry prices,
        // rising row by row: 1200/1600, 2200/3000, 4000/5200.
        table[0][1] = 1200;
        table[0][2] = 1600;
        table[1] = new int[3];
        table[1][1] = 2200;
        table[1][2] = 3000;
        table[2] = new int[3];
        table[2][1] = 4000;
        table[2][2] = 5200;
        return table;
    }


    /**
     * Three rows of three fish names, the same 3-by-3 shape as recipePrices and recipeNames.
     */
    public static final String[][] fishNames = new String[][] {
        {
            "三文鱼", "红鱼", "带鱼"
        },
        {
            "比目鱼", "牛肉", "青花鱼"
        },
        {
            "大黄鱼", "钱鱼", "河豚"
        }
    };

    /**
     * Entry [i][j] names the sushi made from fishNames[i][j].
     */
    public static final String[][] recipeNames = new String[][] {
        {
            "可以学会做三文鱼寿司", "可以学会做红鱼寿司", "可以学会做带鱼寿司"
        },
        {
            "可以学会做比目鱼寿司", "可以学会做牛肉寿司", "可以学会做青花鱼寿司"
        },
        {
            "可以学会做大黄鱼寿司", "可以学会做钱鱼寿司", "可以学会做河豚寿司"
        }
    };

    public static final Font font = initFont();

    static Font initFont() {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        // Only this call's result, the small plain system font, is kept.
        return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    };


    /**
     * Always true: initReady only looks up the default font and returns true, and because it
     * follows font in the interface, it runs after font is set.
     */
    public static final boolean ready = initReady();

    static boolean initReady() {
        // The result is discarded; the call only looks up the platform default font.
        Font.getDefaultFont();
        return true;
    };


}
