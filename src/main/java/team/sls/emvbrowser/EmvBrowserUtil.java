/*
 * Package-private class that declares no members and has no behaviour.
 */
package team.sls.emvbrowser;

class EmvBrowserUtil {
}
