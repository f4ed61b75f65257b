/*
 * Pairs an m_2 payload with an integer opcode as one frame.
 */
package net.elvilio

import sf.m_2

internal class Frame(val data: m_2, val opcode: Int)
