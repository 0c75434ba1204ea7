/*
 * Kinds of work a queued recognition message can request, from initialization through text search.
 */
package com.iflytek.business.speech.msc.impl;

enum MscMessageType {
    UNINIT,
    INIT,
    SESSBEGIN,
    AUDIOEND,
    ABORT,
    AUDIOWRITE,
    UPLOADUSERDATA,
    UPLOADCONTACT,
    /**
     * 文本搜索
     */
    TEXT_SEARCH
};
