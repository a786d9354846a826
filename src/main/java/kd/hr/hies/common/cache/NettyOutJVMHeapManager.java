/*
 * Stores compressed text in one append-only off-heap Netty buffer. put compresses the text outside
 * the lock, appends it under putLock and returns a pair of write offset and compressed length; get
 * uses that pair to copy the bytes back by absolute index, under the same lock, and decompresses
 * them. After the first text that does not fit, an overflow flag makes every later put return
 * null, so callers need their own fallback. release frees the memory and must be the last call.
 */
package kd.hr.hies.common.cache;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.concurrent.locks.ReentrantLock;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hies.common.constant.MCConfigConstant;
import kd.hr.hies.common.dto.Pair;
import kd.hr.hies.common.util.TextCompressUtil;

/**
 * netty管理的堆外内存. 仅提供写入和获取功能。
 */
public class NettyOutJVMHeapManager {

    private static final Log LOGGER = LogFactory.getLog(NettyOutJVMHeapManager.class);

    private ReentrantLock putLock = new ReentrantLock();

    /**
     * The same lock as putLock, so a read never overlaps a put that grows and reallocates the
     * buffer.
     */
    private ReentrantLock getLock = putLock;

    private int minSize = 10 * 1024 * 1024;

    /**
     * Starts at 10 MB and may grow to the configured size in MB, e.g. a setting of 512 allows 512
     * * 1024 * 1024 bytes.
     */
    private ByteBuf bufferDirect = Unpooled.directBuffer(minSize, MCConfigConstant.getOutJVMHeapSize() * 1024 * 1024);

    /**
     * volatile so the unlocked check at the start of put sees a flag set by another thread inside
     * the lock.
     */
    private volatile boolean hasOverflow = false;


    /**
     * The reader index never moves because get reads by absolute position, so readable bytes equal
     * the writer index, the offset of the next put.
     */
    public int getPutPos(){
        return bufferDirect.readableBytes();
    }


    public Pair<Integer,Integer> put(String text){

        if(hasOverflow){
            return null;
        }

        byte[] compress = TextCompressUtil.compress(text);
        try {
            putLock.lock();
            // maxWritableBytes is the maximum capacity minus the writer index, so this test covers
            // buffer growth as well as space already allocated.
            if(compress.length > bufferDirect.maxWritableBytes()){
                LOGGER.warn("NettyOutJVMHeapManager bufferDirect is full.maxWritableBytes:{}",bufferDirect.maxWritableBytes());
                hasOverflow = true;
                return null;
            }
            Pair<Integer,Integer> pair = new Pair<>(bufferDirect.writerIndex(),compress.length);
            bufferDirect.writeBytes(compress);
            return pair;
        }finally {
            putLock.unlock();
        }

    }

    /**
     * Takes the put lock, so reads wait for a put in progress; the pair must come from an earlier
     * successful put on this instance.
     */
    public String get(Pair<Integer,Integer> pair){
        byte[] compress = new byte[pair.getSecond()];
        try {
            getLock.lock();
            bufferDirect.getBytes(pair.getFirst(),compress);
        }finally {
            getLock.unlock();
        }
        return TextCompressUtil.decompress(compress);
    }


    /**
     * 释放堆外内存
     */
    public void release(){
        bufferDirect.release();
    }



}
