// Stand-in for the chat SDK's message body: the common type of the text and image bodies that
// EMMessage.getBody() returns.
package com.easemob.chat;

public abstract class MessageBody {
}
