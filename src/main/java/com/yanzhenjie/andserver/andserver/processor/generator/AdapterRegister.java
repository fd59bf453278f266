package com.yanzhenjie.andserver.andserver.processor.generator;

import android.content.Context;

import com.dravevel.jx_check_new.andserviceres.UserControllerAdapter;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.register.OnRegister;
import com.yanzhenjie.andserver.register.Register;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdapterRegister implements OnRegister {

    private Map<String, List<HandlerAdapter>> mMap;

    /**
     * Only the "default" scan package has an adapter; any other package registers nothing.
     */
    public AdapterRegister() {
        this.mMap = new HashMap<>();
        List<HandlerAdapter> adapter = new ArrayList<>();
        adapter.add(new UserControllerAdapter());
        this.mMap.put("default",adapter);
    }

    @Override
    public void onRegister(Context context, String scanPackage, Register register) {
        // An unknown or empty package list is skipped without error.
        List<HandlerAdapter> list = mMap.get(scanPackage);
        if(list!=null&&!list.isEmpty()){
            for(HandlerAdapter handlerAdapter:list ){
                register.addAdapter(handlerAdapter);
            }
        }
    }

}
