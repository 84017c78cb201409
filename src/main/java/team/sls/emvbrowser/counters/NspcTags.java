package team.sls.emvbrowser.counters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Русский справочник параметров счетчиков.
 */
public class NspcTags extends EmvTags {

    /** Значения накопительных счётчиков */
    public static final Tag2 accumulatorValues                  = new Tag2(0xbf01, "Значения накопительных счётчиков");
    /** Лимиты накопительных счётчиков */
    public static final Tag2 accumulatorLimits                  = new Tag2(0xbf02, "Лимиты накопительных счётчиков");
    /** Наборы параметров для накопительных счётчиков */
    public static final Tag2 accumulatorParamSets               = new Tag2(0xbf03, "Наборы параметров для накопительных счётчиков");
    /** Конфигурации накопительного счётчика */
    public static final Tag2 accumulatorConfigs                 = new Tag2(0xbf04, "Конфигурации накопительного счётчика");
    /** Параметры дополнительной проверки */
    public static final Tag2 additionalCheckParams              = new Tag2(0xbf05, "Параметры дополнительной проверки");
    /** Записи CIAC */
    public static final Tag2 ciacRecords                        = new Tag2(0xbf06, "Записи CIAC");
    /** Значения транзакционных счётчиков */
    public static final Tag2 transactionCounterValues           = new Tag2(0xbf07, "Значения транзакционных счётчиков");
    /** Лимиты транзакционных счётчиков */
    public static final Tag2 transactionLimits                  = new Tag2(0xbf08, "Лимиты транзакционных счётчиков");
    /** Наборы параметров для транзакционных счётчиков */
    public static final Tag2 transactionParamSets               = new Tag2(0xbf09, "Наборы параметров для транзакционных счётчиков");
    /** Конфигурации для транзакционных счётчиков */
    public static final Tag2 transactionConfigs                 = new Tag2(0xbf0a, "Конфигурации для транзакционных счётчиков");
    /** Таблицы конвертации валют */
    public static final Tag2 currencyConversionTables           = new Tag2(0xbf0b, "Таблицы конвертации валют");
    /** Набор параметров для периодических накопительных счётчиков */
    public static final Tag2 periodicAccumulatorParams          = new Tag2(0xbf0c, "Набор параметров для периодических накопительных счётчиков");
    /** Конфигурации периодических накопительных счётчиков */
    public static final Tag2 periodicAccumulatorConfigs         = new Tag2(0xbf0d, "Конфигурации периодических накопительных счётчиков");
    /** Набор параметров для Эмитента */
    public static final Tag2 issuerParams                       = new Tag2(0xbf0e, "Набор параметров для Эмитента");
    /** Записи лимитов */
    public static final Tag2 limitRecords                       = new Tag2(0xbf0f, "Записи лимитов");
    /** Набор параметров для максимальной суммы транзакции */
    public static final Tag2 maxTransactionAmountParams         = new Tag2(0xbf10, "Набор параметров для максимальной суммы транзакции");
    /** Параметры профилей */
    public static final Tag2 profileParams                      = new Tag2(0xbf12, "Параметры профилей");
    /** Таблицы с настройками логирования */
    public static final Tag2 loggingSettingsTables              = new Tag2(0xbf13, "Таблицы с настройками логирования");
    /** Записи AIP/AFL */
    public static final Tag2 aipAflRecords                      = new Tag2(0xbf14, "Записи AIP/AFL");
    /** Значения периодических накопительных счётчиков */
    public static final Tag2 periodicCounterValues              = new Tag2(0xbf15, "Значения периодических накопительных счётчиков");
    /** Исходная дата периодических накопительных счётчиков */
    public static final Tag2 periodicSourceDate                 = new Tag2(0xbf16, "Исходная дата периодических накопительных счётчиков");
    /** Исходный день периодических накопительных счётчиков */
    public static final Tag2 periodicSourceDay                  = new Tag2(0xbf17, "Исходный день периодических накопительных счётчиков");
    /** Конфигурация приложения */
    public static final Tag2 applicationConfig                  = new Tag2(0x00c1, "Конфигурация приложения");
    /** Данные жизненного цикла приложения */
    public static final Tag2 applicationLifecycleData           = new Tag2(0x9f7e, "Данные жизненного цикла приложения");
    /** Лимит количества дней без online транзакций */
    public static final Tag2 daysWithoutOnlineLimit             = new Tag2(0x00c3, "Лимит количества дней без online транзакций");
    /** Offline остаток средств */
    public static final Tag2 offlineBalance                     = new Tag2(0x9f50, "Offline остаток средств");
    /** Код валюты offline остатка средств */
    public static final Tag2 offlineBalanceCurrencyCode         = new Tag2(0x00c9, "Код валюты offline остатка средств");
    /** Запись файла выбора профиля */
    public static final Tag2 profileSelectionFileRecord         = new Tag2(0x00c2, "Запись файла выбора профиля");
    /** Состояние ограничения использования ключей */
    public static final Tag2 keyUsageRestrictionState           = new Tag2(0x00c4, "Состояние ограничения использования ключей");
    /** Уникальный логический идентификатор приложения */
    public static final Tag2 uniqueAppIdentifier                = new Tag2(0x00ce, "Уникальный логический идентификатор приложения");
    /** Лимит средств LVP */
    public static final Tag2 lvpLimit                           = new Tag2(0x9f77, "Лимит средств LVP");
    /** Максимальная сумма LVP-транзакции */
    public static final Tag2 lvpMaxTransactionSum               = new Tag2(0x9f78, "Максимальная сумма LVP-транзакции");

    /** Список русских параметров счетчиков. */
    private static final List<Tag2> allRussianParameters = Collections.unmodifiableList(Arrays.asList(
        accumulatorValues,
        accumulatorLimits,
        accumulatorParamSets,
        accumulatorConfigs,
        additionalCheckParams,
        ciacRecords,
        transactionCounterValues,
        transactionLimits,
        transactionParamSets,
        transactionConfigs,
        currencyConversionTables,
        periodicAccumulatorParams,
        periodicAccumulatorConfigs,
        issuerParams,
        limitRecords,
        maxTransactionAmountParams,
        profileParams,
        loggingSettingsTables,
        aipAflRecords,
        periodicCounterValues,
        periodicSourceDate,
        periodicSourceDay,
        applicationConfig,
        applicationLifecycleData,
        daysWithoutOnlineLimit,
        offlineBalance,
        offlineBalanceCurrencyCode,
        profileSelectionFileRecord,
        keyUsageRestrictionState,
        uniqueAppIdentifier,
        lvpLimit,
        lvpMaxTransactionSum
    ));
}
