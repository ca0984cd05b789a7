// Stand-in for com.igexin.sdk.message.GTCmdMessage (outside library Getui push SDK, not served by
// any registry). The stand-in push service runs no commands, so it never reports a result.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
