package apdu;

import app.util.AppException;
import app.util.HexBytes;
import app.util.Stopwatch;
import app.util.TextUtil;
import common.util.log.Logger;
import common.util.log.NullLogger;

/**
 * A class for basic transceiving of APDU commands, optionally logging things verbosely.
 */
public abstract class CardSession implements AutoCloseable {

  protected Logger output;

  /**
   * The response to the last APDU command.
   */
  public ResponseHandler lastResponse = new ResponseHandler();

  /**
   * The status word from the last response.
   */
  public HexBytes statusWord = lastResponse.statusWord;

  /**
   * The duration of the last command.
   */
  public long lastDurationMs = 0;

  /**
   * Sum of the durations of all commands.
   */
  public long totalDurationMs = 0;

  /**
   * The card's ATR (answer to reset) data.
   */
  public HexBytes atr = new HexBytes();

  /**
   * A one-shot label for the next transceive; it is cleared as soon as that command starts, so it
   * never carries over to a later command.
   */
  public String pendingLabel = null;

  protected Logger fallbackOutput = null;

  protected CommandInterceptor interceptor = null;

  private Stopwatch stopwatch = new Stopwatch();

  private final String logTag = CardSession.class.getName();

  /**
   * Logging hooks; the NullListener and LoggingListener implementations let transceive call them
   * without null checks.
   */
  private interface TransceiveListener {
    void onPowerOff();
    void onAtr(HexBytes atrData);
    void onSecureMessagingStart(ApduCommand command);
    void onCommandStart(ApduCommand command, String tag);
    void onPowerOn();
    void onSecureResponse(ResponseHandler response, boolean newSegment);
    void onCommandComplete(ResponseHandler response, long elapsedMs, boolean isSecureConnect);
  }

  private class LoggingListener implements TransceiveListener {

    Logger logger;

    LoggingListener(Logger logger) {
      this.logger = logger;
    }

    @Override
    public void onPowerOff() {
      logger.println(0xFF80F0F0, "Power off");
    }

    @Override
    public void onAtr(HexBytes atr) {
      logger.println(0xFF80F0F0, "ATR: " + atr.toHex());
    }

    @Override
    public void onSecureMessagingStart(ApduCommand command) {
      logger.println(0xFF909090, "    +++++++++++++++ Secure Messaging +++++++++++++++");
      command.printTo(logger, 0xFF909090, 0, 4);
    }

    @Override
    public void onCommandStart(ApduCommand command, String tag) {
      logger.println(0xFF007F7F, "----------------------------------------------------------------");
      logger.print(0xFFF0C000, TextUtil.currentTimestamp() + " -- ");
      logger.println(0xFFF0C000, AppException.getCallerTrace(tag));
      command.printTo(logger, 0xFFA0B0C0, 0xFF80F0F0, 0);
    }

    @Override
    public void onCommandComplete(ResponseHandler response, long elapsedMs, boolean isSecureConnect) {
      logger.println(0xFFA0B0C0, "-------------------------");
      response.printTo(logger, 0xFFA0B0C0, 0, isSecureConnect);
      logger.println(0xFFC000C0, "Command time: " + elapsedMs + " ms");
      logger.println(0xFF007F7F, "----------------------------------------------------------------");
    }

    @Override
    public void onSecureResponse(ResponseHandler response, boolean isSecureConnect) {
      logger.println(0xFF909090, "    ~~~~~~~~~~~~~");
      response.printTo(logger, 0xFF909090, 4, isSecureConnect);
      logger.println(0xFF909090, "    +++++++++++++++ Secure Messaging +++++++++++++++");
    }

    @Override
    public void onPowerOn() {
      logger.println(0xFF80F0F0, "Power on");
    }
  }

  private static class NullListener implements TransceiveListener {
    @Override
    public void onPowerOff() {}

    @Override
    public void onAtr(HexBytes atrData) {}

    @Override
    public void onSecureMessagingStart(ApduCommand command) {}

    @Override
    public void onCommandStart(ApduCommand command, String tag) {}

    @Override
    public void onPowerOn() {}

    @Override
    public void onSecureResponse(ResponseHandler response, boolean newSegment) {}

    @Override
    public void onCommandComplete(ResponseHandler response, long elapsedMs, boolean isSecureConnect) {}
  }

  /**
   * Starts silent until setOutput is given a logger that isn't a NullLogger.
   */
  private TransceiveListener listener = new NullListener();

  /**
   * Creates a new CardSession.
   */
  protected CardSession() {}

  /**
   * Sets a logger for printing APDU commands and responses.
   *
   * @param logger A Logger object, or null to disable logging.
   */
  public final CardSession setOutput(Logger logger) {
    this.output = logger;
    // A NullLogger gets the no-op listener too, so no log text is built for output that would be
    // thrown away.
    this.listener = (logger == null || logger instanceof NullLogger) ? new NullListener() : new LoggingListener(logger);
    return this;
  }

  public abstract CardSession setPendingLabel(String label);

  public final ResponseHandler transceive(ApduCommand command) {
    return transceive(command, 1);
  }

  public final ResponseHandler transceive(ApduCommand command, int digestLevel) {
    return transceiveIntercepted(interceptor, command, digestLevel);
  }

  /**
   * The interceptor passed here overrides the session's own, so one call can run with or without
   * secure messaging.
   */
  public final ResponseHandler transceiveIntercepted(CommandInterceptor interceptor, ApduCommand command, int digestLevel) {
    String label = pendingLabel != null ? pendingLabel : logTag;
    pendingLabel = null;
    listener.onCommandStart(command, label);
    // The flag is read before interception because the wrapped command may differ from the one the
    // caller built.
    boolean isSecureMessage = command.secureMessaging;
    if (interceptor != null) {
      command = interceptor.interceptCommand(command);
      listener.onSecureMessagingStart(command);
    }

    // Only transmitApdu is timed; interception and logging stay out of lastDurationMs.
    stopwatch.reset();
    lastResponse = transmitApdu(command);
    statusWord = lastResponse.statusWord;
    lastDurationMs = stopwatch.elapsedMillis();
    totalDurationMs += lastDurationMs;

    if (interceptor != null) {
      listener.onSecureResponse(lastResponse, false);
      // Only successful responses are unwrapped; an error status word is handed back exactly as
      // the card sent it.
      if (lastResponse.isSuccess()) {
        lastResponse = interceptor.interceptResponse(lastResponse);
        // statusWord is refreshed after unwrapping so it matches the response the caller gets.
        statusWord = lastResponse.statusWord;
      }
    }

    listener.onCommandComplete(lastResponse, lastDurationMs, isSecureMessage);
    lastResponse.log(digestLevel, label);
    return lastResponse;
  }

  public abstract void powerOff();

  /**
   * Gets the current log output, or null if logging is disabled.
   */
  public final Logger getOutput() {
    return output;
  }

  /**
   * Transmits an APDU command and returns the corresponding response.
   */
  public abstract ResponseHandler transmitApdu(ApduCommand command);

  /**
   * Deactivates power to the card and closes any composite resources used.
   */
  public final void disconnect() {
    listener.onPowerOff();
    releaseResources();
  }

  /**
   * Closes or releases all resources held by this CardSession.
   */
  protected abstract void releaseResources();

  /**
   * Reads the ATR from the card.
   */
  public final HexBytes readAtr() {
    listener.onPowerOn();
    atr = fetchAtr();
    listener.onAtr(atr);
    return atr;
  }

  /**
   * Low-level, unlogged reading of the ATR.
   */
  protected abstract HexBytes fetchAtr();
}
