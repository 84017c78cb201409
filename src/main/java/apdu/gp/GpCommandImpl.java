package apdu.gp;

import apdu.CommandInterceptor;

/**
 * Command interceptor with no overrides, so it adds no behaviour of its own.
 */
public class GpCommandImpl implements CommandInterceptor {
}
