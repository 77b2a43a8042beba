package unnamed;

/**
 * Characters the reader can show as the currency sign next to the amount (1 to 3 of them).
 */
public enum CurrencyCharacter {
    A('A'), B('B'), C('C'), D('D'), E('E'), F('F'), G('G'), H('H'), I('I'), J('J'), K('K'), L('L'), M('M'),
    N('N'), O('O'), P('P'), Q('Q'), R('R'), S('S'), T('T'), U('U'), V('V'), W('W'), X('X'), Y('Y'), Z('Z'),
    SPACE(' '),
    DOLLAR('$'),
    /**
     * POUND, YEN and EURO are outside ASCII, but each is still one byte in ISO-8859-15.
     */
    POUND('\u00A3'),
    YEN('\u00A5'),
    EURO('\u20AC');

    final char symbol;

    CurrencyCharacter(char symbol) {
        this.symbol = symbol;
    }
}
