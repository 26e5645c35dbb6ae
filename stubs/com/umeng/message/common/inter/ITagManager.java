// Stand-in for the push SDK's tag result type (no jar is served): only the type is used.
package com.umeng.message.common.inter;

public interface ITagManager {
    class Result {
    }
}
