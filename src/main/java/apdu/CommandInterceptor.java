package apdu;

/**
 * Wraps outgoing commands and unwraps successful responses, for example for secure messaging.
 */
public interface CommandInterceptor {
  ApduCommand interceptCommand(ApduCommand command);
  ResponseHandler interceptResponse(ResponseHandler response);
}
