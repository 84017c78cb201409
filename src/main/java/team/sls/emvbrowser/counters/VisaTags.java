package team.sls.emvbrowser.counters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Английский справочник параметров счетчиков.
 */
public class VisaTags extends EmvTags {

    /** Шаблон записей AIP/AFL. */
    public static final Tag2 aipAflEntriesTemplate                              = new Tag2(0xbf5a, "AIP/AFL Entries Template");
    /** Данные сумм. */
    public static final Tag2 amountsDataTemplate                                = new Tag2(0xbf58, "Amounts Data Template");
    /** Код валюты приложения. */
    public static final Tag2 applicationCurrencyCode                            = new Tag2(0x9f51, "Application Currency Code");
    /** Действие приложения по умолчанию (ADA). */
    public static final Tag2 applicationDefaultAction                           = new Tag2(0x9f52, "Application Default Action (ADA)");
    /** Внутренние данные приложения. */
    public static final Tag2 applicationInternalDataTemplate                    = new Tag2(0xbf5b, "Application Internal Data Template");
    /** Доступная для расходования сумма офлайн (AOSA). */
    public static final Tag2 availableOfflineSpendingAmount                     = new Tag2(0x9f5d, "Available Offline Spending Amount (AOSA)");
    /** Дополнительные процессы карты. */
    public static final Tag2 cardAdditionalProcesses                            = new Tag2(0x9f68, "Card Additional Processes");
    /** Лимит на число международных транзакций для страны (CTCICL). */
    public static final Tag2 consecutiveTransactionCounterInternationalCountryLimit = new Tag2(0x9f72, "Consecutive Transaction Counter International Country Limit (CTCICL)");
    /** Лимит на число международных транзакций (CTCIL). */
    public static final Tag2 consecutiveTransactionCounterInternationalLimit    = new Tag2(0x9f53, "Consecutive Transaction Counter International Limit (CTCIL)");
    /** Верхнее значение счётчика последовательных международных транзакций (CTIUL). */
    public static final Tag2 consecutiveTransactionInternationalUpperLimit       = new Tag2(0x9f5e, "Consecutive Transaction International Upper Limit (CTIUL)");
    /** Лимит на число последовательных транзакций (CTCL). */
    public static final Tag2 consecutiveTransactionCounterLimit                 = new Tag2(0x9f58, "Consecutive Transaction Counter Limit (CTCL)");
    /** Верхнее значение счётчика последовательных транзакций (CTCUL). */
    public static final Tag2 consecutiveTransactionCounterUpperLimit            = new Tag2(0x9f59, "Consecutive Transaction Counter Upper Limit (CTCUL)");
    /** Данные счётчиков бесконтактных транзакций. */
    public static final Tag2 contactlessCountersTemplate                        = new Tag2(0xbf55, "Contactless Counters Data Template");
    /** Данные счётчиков. */
    public static final Tag2 countersTemplate                                   = new Tag2(0xbf56, "Counters Data Template");
    /** Лимит совокупной суммы транзакций. */
    public static final Tag2 cumulativeTotalTransactionAmountLimit              = new Tag2(0x9f54, "Cumulative Total Transaction Amount Limit (CTTAL)");
    /** Верхнее значение суммы совокупных транзакций (CTTAUL). */
    public static final Tag2 cumulativeTotalTransactionAmountUpperLimit         = new Tag2(0x9f5c, "Cumulative Total Transaction Amount Upper Limit (CTTAUL)");
    /** Лимит совокупной суммы транзакций x. */
    public static final Tag2 cumulativeTotalTransactionAmountLimitX             = new Tag2(0x9f54, "Cumulative Total Transaction Amount Limit x (CTTAL x)");
    /** Верхнее значение суммы cовокупных транзакций x (CTTAUL x). */
    public static final Tag2 cumulativeTotalTransactionAmountUpperLimitX        = new Tag2(0x9f5c, "Cumulative Total Transaction Amount Upper Limit x (CTTAUL x)");
    /** Параметры конвертации валюты. */
    public static final Tag2 currencyConversionParameters                       = new Tag2(0x9f73, "Currency Conversion Parameters");
    /** Данные международных счётчиков. */
    public static final Tag2 internationalCountersTemplate                      = new Tag2(0xbf57, "International Counters Data Template");
    /** Индикатор аутентификации эмитента. */
    public static final Tag2 issuerAuthenticationIndicator                      = new Tag2(0x9f56, "Issuer Authentication Indicator");
    /** Код страны эмитента. */
    public static final Tag2 issuerCountryCode                                  = new Tag2(0x9f57, "Issuer Country Code");
    /** Управление профилями. */
    public static final Tag2 profileControlsTemplate                            = new Tag2(0xbf59, "Profile Controls Template");
    /** Доступные средства VLP. */
    public static final Tag2 vlpAvailableFunds                                  = new Tag2(0x9f79, "VLP Available Funds");
    /** Лимит средств VLP. */
    public static final Tag2 vlpFundsLimit                                      = new Tag2(0x9f77, "VLP Funds Limit");
    /** Лимит VLP суммы одиночной транзакции. */
    public static final Tag2 vlpSingleTransactionLimit                          = new Tag2(0x9f78, "VLP Single Transaction Limit");

    /** Список английских параметров счетчиков. */
    private static final List<Tag2> allEnglishParameters = Collections.unmodifiableList(Arrays.asList(
        aipAflEntriesTemplate,
        amountsDataTemplate,
        applicationCurrencyCode,
        applicationDefaultAction,
        applicationInternalDataTemplate,
        availableOfflineSpendingAmount,
        cardAdditionalProcesses,
        consecutiveTransactionCounterInternationalCountryLimit,
        consecutiveTransactionCounterInternationalLimit,
        consecutiveTransactionInternationalUpperLimit,
        consecutiveTransactionCounterLimit,
        consecutiveTransactionCounterUpperLimit,
        contactlessCountersTemplate,
        countersTemplate,
        cumulativeTotalTransactionAmountLimit,
        cumulativeTotalTransactionAmountUpperLimit,
        cumulativeTotalTransactionAmountLimitX,
        cumulativeTotalTransactionAmountUpperLimitX,
        currencyConversionParameters,
        internationalCountersTemplate,
        issuerAuthenticationIndicator,
        issuerCountryCode,
        profileControlsTemplate,
        vlpAvailableFunds,
        vlpFundsLimit,
        vlpSingleTransactionLimit
    ));
}
