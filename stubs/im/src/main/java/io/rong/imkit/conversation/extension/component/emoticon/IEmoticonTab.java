// Stands in for the IM kit's emoticon tab (io.rong.imkit.conversation.extension.component.emoticon.IEmoticonTab); the app adds none.
package io.rong.imkit.conversation.extension.component.emoticon;

public interface IEmoticonTab {
}
