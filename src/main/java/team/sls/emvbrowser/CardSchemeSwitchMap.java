package team.sls.emvbrowser;

class CardSchemeSwitchMap {
    /**
     * Maps each CardScheme ordinal to a fixed case number, so switch cases stay stable if enum
     * constants are reordered. Unmapped schemes stay 0.
     */
    static final int[] $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme =
            new int[EmvTransaction.CardScheme.values().length];

    static {
        // Each guard lets a constant that is missing at runtime be skipped without failing class
        // initialisation.
        try {
            $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme[EmvTransaction.CardScheme.MCHIP_SELECT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme[EmvTransaction.CardScheme.MCHIP_ADVANCE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme[EmvTransaction.CardScheme.NSPC.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme[EmvTransaction.CardScheme.VISA.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            $SwitchMap$team$sls$emvbrowser$EmvTransaction$CardScheme[EmvTransaction.CardScheme.MASTERCARD.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
    }
}
