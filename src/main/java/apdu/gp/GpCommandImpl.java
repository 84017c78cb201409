/*
 * Passes every command and response handler through unchanged, so installing it as an interceptor
 * alters nothing.
 */
package apdu.gp;

import apdu.ApduCommand;
import apdu.CommandInterceptor;
import apdu.ResponseHandler;

public class GpCommandImpl implements CommandInterceptor {
  @Override
  public ApduCommand interceptCommand(ApduCommand command) {
    return command;
  }

  @Override
  public ResponseHandler interceptResponse(ResponseHandler response) {
    return response;
  }
}
