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
     * Only the "default" group has an adapter; any other group registers nothing.
     */
    public AdapterRegister() {
        this.mMap = new HashMap<>();
        List<HandlerAdapter> adapter = new ArrayList<>();
        adapter.add(new UserControllerAdapter());
        this.mMap.put("default",adapter);
    }

    @Override
    public void onRegister(Context context, String group, Register register) {
        // An unknown group or an empty list is skipped without error.
        List<HandlerAdapter> list = mMap.get(group);
        if(list!=null&&!list.isEmpty()){
            for(HandlerAdapter handlerAdapter:list ){
                register.addAdapter(handlerAdapter);
            }
        }
    }

}
