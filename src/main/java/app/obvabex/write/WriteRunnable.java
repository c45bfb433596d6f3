/*
 * Serialises writes to one GATT characteristic on a background loop and tracks which sent commands
 * still await a reply. enqueue appends entries to writeQueue under queueLock. run peeks at the
 * head and writes it through sendCommandByGatt only while canWrite is true, then either destroys
 * it or moves it to cacheQueue with a 3000 ms write timer. BleEventListener reply callbacks remove
 * the oldest cached entry of the matching type, and onWriteTimeout drops entries that got no
 * reply. Type 5 entries are gated by canSendBigData, so at most one is sent until the gate
 * reopens; held-back ones wait in cacheQueue.
 */
package app.obvabex.write;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.LogUtils;

import com.obvabex.bt045q.gatt.runnable.bean.WriteObvabexData;
import com.obvabex.bt045q.manager.KwManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import app.obvabex.bigdata.BigDataSplitter;
import app.obvabex.data.BaseObvabexData;
import app.obvabex.listener.BleEventListener;

public final class WriteRunnable implements Runnable, BleEventListener, WriteObvabexData.RemoveDeviceResponseListener {

    /**
     * Entries that were sent and await a reply or timeout, plus type 5 entries held back by the
     * gate. It is guarded by its own monitor, not by queueLock, and every element is cast to
     * WriteObvabexData when read.
     */
    public LinkedList<BaseObvabexData> cacheQueue = null;
    public WriteObvabexData remoteDevice = null;
    public ReentrantLock queueLock = null;
    /**
     * Reused across onBigDataSendComplete calls to schedule FrameRetryTask; onKeyCodeStatus
     * cancels it and sets it to null, and the next use creates a new Timer.
     */
    public Timer nextSendTimer;
    /**
     * Once cleared by onKeyCodeStatus, onBigDataSendComplete stops rescheduling held-back type 5
     * entries.
     */
    public boolean sendBigDataEnabled = true;
    public Condition queueCondition = null;
    /**
     * Guards every creation, scheduling and cancellation of sendCommandTimer, so a cancel from a
     * callback thread cannot race a schedule from the loop.
     */
    public final Object timerLock = new Object();
    /**
     * Volatile so that a stop set from another thread ends the run loop at its next check.
     */
    public volatile boolean running = true;
    public BluetoothGattCharacteristic characteristic = null;
    public BluetoothGatt gatt = null;
    public Timer sendCommandTimer = null;
    /**
     * run writes only while this is true; sendCommandByGatt clears it before each write.
     */
    public boolean canWrite = true;
    /**
     * Raw list of WriteObvabexData waiting to be written; it is changed and its head read under
     * queueLock, with the head left in place until a write succeeds or the entry moves to
     * cacheQueue.
     */
    public LinkedList writeQueue = null;
    public BigDataSplitter bigData = null;
    /**
     * Gate for type 5 entries: run clears it when it sends one, and onBigDataSendComplete or
     * onKeyCodeStatus sets it back to true.
     */
    public boolean  canSendBigData =true;
    public WriteObvabexData pendingData = null;
    /**
     * Set by KwDevice.setMuteLongPress.
     */
    public boolean muteLongPress = false;


    public WriteRunnable(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        characteristic = chara;
        this.gatt = gatt;
        // Field initialisers have already set queueLock to null, so this branch runs on every
        // construction and creates the lock, its condition and both queues together.
        if (queueLock == null) {
            queueLock = new ReentrantLock();
            queueCondition = queueLock.newCondition();
            writeQueue = new LinkedList();
            cacheQueue = new LinkedList<>();
        }
        running = true;
    }

    /**
     * A null writeData adds nothing but still signals the condition. writeQueue is changed and its
     * head read only under queueLock.
     */
    public final void enqueue(final WriteObvabexData writeData) {
        queueLock.lock();
        if (writeData != null) {
            writeQueue.add(writeData);
            // 发送新命令时，清理旧的事件请求
            if (writeData.getType() == 13) {
                if (cacheQueue != null) {
                    // The cache monitor is taken while queueLock is still held, so the lock order
                    // here is queueLock first, then cacheQueue.
                    synchronized (cacheQueue) {
                        Iterator<BaseObvabexData> iterator = cacheQueue.iterator();
                        while (iterator.hasNext()) {
                            WriteObvabexData obj = (WriteObvabexData) iterator.next();
                            if (obj != null && obj.getType() == 5) {
                                obj.destroy();
                                iterator.remove();
                                LogUtils.i("");
                                LogUtils.i("WriteRunnable" + " --cacheDatas------removeAllCacheDataByType-------" + obj);
                                LogUtils.i("");
                            }
                        }
                    }
                }
            }


        }
        // run polls writeQueue with a 100 ms sleep and never awaits this condition, so a new entry
        // is picked up on the loop's next pass.
        queueCondition.signal();
        queueLock.unlock();
    }

    public final void checkBigDataLost(){
        // The 1024-byte buffer and the device's address and name go to
        // KwManager.checkBigDataWhetherLost, which alone decides whether the entry is queued;
        // without remoteDevice, empty strings are used.
        byte[] data=new byte[1024];
        WriteObvabexData keData=null;
        if (remoteDevice!=null){
            keData=new WriteObvabexData(data, remoteDevice.getMacAddress(), remoteDevice.getName());
        }else {
            keData=new WriteObvabexData(data, "", "");
        }
        if ( KwManager.checkBigDataWhetherLost(keData)){
            //添加补偿
            enqueue(keData);
            LogUtils.i("WriteRunnable" + " --------------- checkBigDataWhetherLost-----------------");
            LogUtils.i("WriteRunnable" + " macAddress=" + keData.getMacAddress());
            LogUtils.i("WriteRunnable" + " remoteDeviceName=" + keData.getName() + " type=" + keData.getType());
            LogUtils.i("WriteRunnable" + " ---------------checkBigDataWhetherLost -----------------");


        }
    }



    /**
     * Removes and destroys only the oldest cached entry of the given type, skipping nulls. For
     * example, with a cache of [type 2, type 5, type 5] and type 5, only the second entry goes,
     * leaving [type 2, type 5].
     */
    public final void removeCacheDataByType(int type) {
        if (cacheQueue != null) {
            synchronized (cacheQueue) {
                Iterator<BaseObvabexData> iterator = cacheQueue.iterator();
                while (iterator.hasNext()) {
                    WriteObvabexData obj = (WriteObvabexData) iterator.next();
                    if (obj == null) continue;
                    if (obj.getType() == type) {
                        obj.destroy();
                        iterator.remove();
                        LogUtils.i("");
                        LogUtils.i("WriteRunnable"+" --------removeCacheDataByType-------" + "type=" + type+" "+obj);
                        LogUtils.i("");
                        break;
                    }
                }
            }
        }

    }
    public final boolean sendCommandByGatt(WriteObvabexData data) {

        boolean canWriteOut = false;

        // Without a characteristic or a GATT handle nothing is written and false is returned,
        // leaving canWrite and the timer untouched.
        if (characteristic != null && gatt != null) {
            if (data.getData() != null) {
                LogUtils.i("WriteRunnable"+" =====sendCommandToRemoteDeviceByGatt start=====");
                LogUtils.logHex(data.getData());
                LogUtils.i("WriteRunnable"+" =====sendCommandToRemoteDeviceByGatt end=====");
                characteristic.setValue(data.getData());
            } else {
                LogUtils.i("WriteRunnable"+" sendCommandToRemoteDeviceByGatt failed baseData.getData is null");
            }
            // Types 6 and 23 are written without waiting for a link-layer acknowledgement; every
            // other type uses the default acknowledged write.
            if (data.getType() == 6 || data.getType() == 23) {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else {
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }
            // canWrite is cleared and a fresh 3000 ms SendCommandTimerTask is armed before the
            // write is issued, so the timer is already in place even when writeCharacteristic
            // returns false.
            canWrite = false;
            cancelSendCommandTimer();
            synchronized (timerLock) {
                if (sendCommandTimer == null) sendCommandTimer = new Timer();
                LogUtils.i("WriteRunnable"+" --------------- startSendCommandTimer-----------------isCanableWrite=" + canWrite);
                if (sendCommandTimer != null) sendCommandTimer.schedule(new SendCommandTimerTask(this), 3000);
            }
            canWriteOut = gatt.writeCharacteristic(characteristic);
        }
        LogUtils.i("WriteRunnable"+" sendCommandToRemoteDeviceByGatt="+canWriteOut);
        return canWriteOut;
    }


    public final void cancelSendCommandTimer() {
        synchronized (timerLock) {
            if (sendCommandTimer != null) {
                LogUtils.i("WriteRunnable"+" --------------- cancelSendCommandTimer-----------------");
                // A cancelled Timer rejects new tasks, so the field is also set to null and the
                // next send creates a new Timer.
                sendCommandTimer.cancel();
                sendCommandTimer = null;
            }
        }
    }


    /**
     * The remote acknowledged the last write, so the send timer that would re-enable writing is
     * no longer needed; the GATT callback re-enables it at once.
     */
    public final void onWriteConfirmed() {
        cancelSendCommandTimer();
    }

    /**
     * The last of the resent lost frames is out: ask the remote again whether frames are missing.
     */
    public final void onEndingFrameWritten() {
        pendingData = null;
        checkBigDataLost();
    }

    /**
     * No reply of this entry's type came within its write timer: it leaves the cache.
     */
    public final void onWriteTimeout(WriteObvabexData data) {
        // cacheQueue.remove uses equals, so only the first equal entry is removed; the entry is
        // destroyed whether or not it was still cached.
        synchronized (cacheQueue) {
            cacheQueue.remove(data);
        }
        data.destroy();
        LogUtils.i("WriteRunnable" + " onWriteTimeout " + data + " type=" + data.getType());
    }

    @Override
    public void run() {


        while (running) {
            // This emptiness check reads writeQueue without queueLock; the head itself is read
            // only under the lock below.
            if (writeQueue.isEmpty()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }
            // 锁住队列主要是原因是
            // 队列里有可能在其他线程移除添加了引用，在本队列里这个引用可能以释放
            // 所以要加锁
            if (!writeQueue.isEmpty()){
                queueLock.lock();
                WriteObvabexData tempWriteObvabexData = null;
                try {
                    // Only the head is peeked, not removed, so an entry whose write fails stays
                    // first and is retried on a later pass.
                    tempWriteObvabexData = (WriteObvabexData) writeQueue.peek();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    queueLock.unlock();
                }

                if (tempWriteObvabexData != null) {
                    if (canWrite) {
                        // A type 5 entry that arrives while another is in flight is moved unsent
                        // from writeQueue to cacheQueue; onBigDataSendComplete later finds it
                        // through findPendingBigData.
                        if(tempWriteObvabexData.getType() == 5&&!canSendBigData) {
                            LogUtils.i("WriteRunnable"+" Please wait for the last delivery to complete "+tempWriteObvabexData +" isCanableSendBidData="+canSendBigData);
                            queueLock.lock();
                            writeQueue.remove(tempWriteObvabexData);
                            queueLock.unlock();
                            synchronized (cacheQueue) {
                                if (!cacheQueue.contains(tempWriteObvabexData)) {
                                    cacheQueue.add(tempWriteObvabexData);
                                }
                            }
                            continue;
                        }
                        // The gate closes before the write, so a second type 5 entry queued behind
                        // this one is held back even if this write fails.
                        if(tempWriteObvabexData.getType() == 5&&canSendBigData) canSendBigData=false;
                        if(sendCommandByGatt(tempWriteObvabexData)){
                            // After a successful write, types 6, 23, 24 and 25 are destroyed at
                            // once because no reply is tracked for them. Every other type gets a
                            // 3000 ms write timer and stays cached until a matching reply callback
                            // or onWriteTimeout removes it.
                            if (tempWriteObvabexData.getType()!= 6&&
                                    tempWriteObvabexData.getType() != 23 &&
                                    tempWriteObvabexData.getType() != 24 &&
                                    tempWriteObvabexData.getType() != 25
                            ) {
                                LogUtils.i("WriteRunnable"+" tempWriteObvabexData.getType()!=BaseObvabexData.TYPE_EVENT_SEND_FRAME_DATA");
                                tempWriteObvabexData.startWriteTimer(this, 3000);
                                synchronized (cacheQueue) {
                                    if (!cacheQueue.contains(tempWriteObvabexData)) {
                                        cacheQueue.add(tempWriteObvabexData);
                                    }
                                }
                            } else {
                                tempWriteObvabexData.destroy();
                            }
                            // The entry leaves writeQueue only after a successful write, so the
                            // next pass moves on to the following entry.
                            queueLock.lock();
                            writeQueue.remove(tempWriteObvabexData);
                            queueLock.unlock();
                        }
                    }
                }
            }

        }
    }


    @Override
    public void onDeviceVersion(final byte[] bytes, String remoteDeviceName, String macAddress) {
        // 从缓存队列中移除
        removeCacheDataByType(1);
    }

    @Override
    public void onBattery(int battery, int status, String remoteDeviceName, String macAddress) {
        // 从缓存队列中移除
        removeCacheDataByType(2);
    }

    @Override
    public void onCheckIrData(int[][] irCheck, byte[] msgBytes) {
        // A reply to an IR check clears the oldest cached type 18 request.
        removeCacheDataByType(18);
    }

    @Override
    public void onCleanIrNormalMapSuccess() {
        // Successful clean clears the oldest cached type 14 request.
        removeCacheDataByType(14);
    }




    @Override
    public void onSaveIrNormalMapSuccess() {
        // 从缓存队列中移除

        removeCacheDataByType(10);
    }

    @Override
    public void onBigDataSendComplete() {

        // Removes the oldest cached type 7 entry and reopens the gate. If rescheduling is still
        // enabled, it hands the oldest held-back type 5 entry to a FrameRetryTask 3000 ms later.
        // That entry stays in cacheQueue, and only one entry is scheduled per completion.
        removeCacheDataByType(7);
        canSendBigData=true;

        if (sendBigDataEnabled){
            WriteObvabexData nextData= findPendingBigData();
            if (nextData!=null){
                LogUtils.i("----onBigDataSendComplete------------="+nextData);
                if (nextSendTimer==null){
                    nextSendTimer= new Timer();
                }
                LogUtils.i("WriteRunnable startNextCanableSendBidDataTimer");
                nextSendTimer.schedule(new FrameRetryTask(this,nextData), 3000);
            }
        }
        LogUtils.i("WriteRunnable"+" --------------onBigDataSendComplete-----------------" + "isCanableSendBidData--"+ canSendBigData);
    }

    @Override
    public void onUpLoadKeyDataStart() {

        // The check runs 1000 ms later on the main thread through mainHandler; enqueue takes
        // queueLock, so queuing from that thread is allowed.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This probe uses a 20-byte buffer, unlike the 1024-byte ones in the lost and
                // success handlers.
                byte[] data=new byte[20];
                WriteObvabexData keData=null;
                if (remoteDevice!=null){
                    keData=new WriteObvabexData(data, remoteDevice.getMacAddress(), remoteDevice.getName());
                }else {
                    keData=new WriteObvabexData(data, "", "");
                }

                if ( KwManager.checkIRUpLoadStart(keData)){
                    //添加补偿
                    enqueue(keData);
                    LogUtils.i("WriteRunnable"+" --------------- checkIRUpLoadStart Start-----------------");
                    LogUtils.i("WriteRunnable"+" macAddress=" + keData.getMacAddress());
                    LogUtils.i("WriteRunnable"+" remoteDeviceName=" + keData.getName() + " type=" + keData.getType());
                    LogUtils.i("WriteRunnable"+" ---------------checkIRUpLoadStart END-----------------");
                }
            }
        }, 1000);

    }

    @Override
    public void onUpLoadKeyDataLost(int checkLength, long byteSum) {

        // A 1024-byte buffer tagged with the device's address and name, or with empty strings when
        // remoteDevice is null.
        byte[] data=new byte[1024];
        WriteObvabexData keData=null;
        if (remoteDevice!=null){
            keData=new WriteObvabexData(data, remoteDevice.getMacAddress(), remoteDevice.getName());
        }else {
            keData=new WriteObvabexData(data, "", "");
        }
        // Queued only when KwManager.checkIRUpLoadLost returns true for this check length and byte
        // sum.
        if ( KwManager.checkIRUpLoadLost(keData,checkLength,byteSum)){
            //添加补偿
            enqueue(keData);
            LogUtils.i("WriteRunnable"+" --------------- checkBigDataWhetherLost-----------------");
            LogUtils.i("WriteRunnable"+" macAddress=" + keData.getMacAddress());
            LogUtils.i("WriteRunnable"+" remoteDeviceName=" + keData.getName() + " type=" + keData.getType());
            LogUtils.logHex(keData.getData());
            LogUtils.i("WriteRunnable"+" ---------------checkBigDataWhetherLost -----------------");
        }

    }

    @Override
    public void onUpLoadKeyDataSucess(byte[] bytes) {

        byte[] data=new byte[1024];
        WriteObvabexData keData=null;
        if (remoteDevice!=null){
            keData=new WriteObvabexData(data, remoteDevice.getMacAddress(), remoteDevice.getName());
        }else {
            keData=new WriteObvabexData(data, "", "");
        }
        // Queued only when KwManager.checkIRUpLoadSucess returns true for the new entry.
        if ( KwManager.checkIRUpLoadSucess(keData)){
            //添加补偿
            enqueue(keData);
            LogUtils.i("WriteRunnable"+" --------------- checkIRUpLoadSucess Start-----------------");
            LogUtils.i("WriteRunnable"+" macAddress=" + keData.getMacAddress());
            LogUtils.i("WriteRunnable"+" remoteDeviceName=" + keData.getName() + " type=" + keData.getType());
            LogUtils.i("WriteRunnable"+" --------------- checkIRUpLoadSucess Start-----------------");



        }
    }

    @Override
    public void onUpLoadKeyData(byte[] bytes) {

    }




    /**
     * Returns the oldest cached type 5 entry without removing it, or null. Every cached item is
     * cast to WriteObvabexData.
     */
    public final WriteObvabexData findPendingBigData() {
        synchronized (cacheQueue) {
            for (BaseObvabexData item : cacheQueue) {
                if (((WriteObvabexData) item).getType() == 5) {
                    return (WriteObvabexData) item;  // 返回第一个匹配项
                }
            }
        }
        return null;
    }


    @Override
    public void onStartSearchIrSuccess() {
        LogUtils.i("WriteRunnable"+" onStartSearchIrSuccess");
        // Successful search start clears the oldest cached type 13 request.
        removeCacheDataByType(13);
    }

    @Override
    public void onDisableBleKeySuccess() {
        // Each of these replies clears the oldest cached entry of its request type: 15 for
        // disable, 16 for enable.
        removeCacheDataByType(15);
    }

    @Override
    public void onEnableBleKeySuccess() {
        removeCacheDataByType(16);
    }

    @Override
    public void onKeyCodeStatus(int keyCode, int status) {

        // After key code 0x00 with status 0x0C, no cached type 5 entry is rescheduled: the gate
        // is opened, the pending retry timer is cancelled, and sendBigDataEnabled is never set
        // back to true in this class.
        if (keyCode == 0x00 && status == 0x0C) {
            sendBigDataEnabled=false;
            canSendBigData=true;
            LogUtils.i("WriteRunnable"+" onKeyCodeStatus");
            if (nextSendTimer!=null){
                nextSendTimer.cancel();
                nextSendTimer=null;
            }

        }

    }


    @Override
    public void onGetKeySuccess() {
        // A key reply clears the oldest cached type 19 request.
        removeCacheDataByType(19);
    }


    /**
     * Field initialisers run before the constructor body whatever their position, so this handler
     * exists before any callback can post to it; its runnables run on the main Looper.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());


}
