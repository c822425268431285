/*
 * Contract for turning a raw response stream into a parsed object whose runtime type depends on
 * the implementation.
 */
package com.brivitec.brivitec.parser;

import java.io.InputStream;

/**
 * 针对服务接口，进行数据解析。具体实现交由解析者自行进行。
 */
public interface IParser {

    Object parse(InputStream streamData);

}
