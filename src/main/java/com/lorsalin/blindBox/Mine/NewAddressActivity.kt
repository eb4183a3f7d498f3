/*
 * Lets the user add or edit a shipping address. When type is "2", the form is prefilled from
 * intent extras. The region is chosen in a three-column picker whose columns are filled by chained
 * requests to the area list endpoint: provinceData loads provinces and calls cityData, which calls
 * areaData for a city, and scrolling a picker column repeats the lower part of that chain.
 * Confirming the picker copies names and codes into the fields. The save button checks the form
 * before saveAddress posts the address, adding the id only when editing, and closes the screen on
 * success.
 */
package com.lorsalin.blindBox.Mine

import com.bigkoo.pickerview.view.OptionsPickerView
import com.google.gson.Gson
import com.lorsalin.blindBox.Base.BaseActivity
import com.lorsalin.blindBox.Bean.NewAddressParentBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lorsalin.blindBox.R
import com.lorsalin.blindBox.Utils.AppUtils
import com.lorsalin.blindBox.Utils.OptionsPickerUtils
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_new_address.*

class NewAddressActivity:BaseActivity() {

    // Built in cityDiaLog, which initView calls before provinceData, so the picker exists by the
    // time the area loads try to fill it.
    private var pvOptions: OptionsPickerView<*>?=null
    // "1" adds an address and "2" edits one; the save button and saveAddress both branch on it.
    private var type:String=""
    private var addressId:String=""//编辑时跟随传值
    // Sent as "1" or "0"; for a new address it stays empty unless the switch is toggled.
    private var isDefault=""//是否默认
    private var receiveUserName = ""//收件人名字
    private var receiveUserPhone = ""//收件人电话
    private var provinceName = ""//省名称
    // Empty until the picker is confirmed or an edit prefills it; the save button uses this field
    // to tell whether a region was chosen.
    private var provinceCode = ""//省编号
    private var cityName = ""//市名称
    private var cityCode = ""//市编号
    private var districtName = ""//区/县名称
    private var districtCode = ""//区/县编号
    private var addressDetail=""//详细地址
    private val optionsPickerUtils = OptionsPickerUtils()
    // The three lists hold the picker's current columns; indexes from picker callbacks are looked
    // up in them, so each list must match the column it feeds.
    private var  provinceList=listOf<NewAddressParentBean>()//省数据
    private var cityList=listOf<NewAddressParentBean>()//市数据
    private var areaList=listOf<NewAddressParentBean>()//区(县)数据


    override fun initView() {

        mToolbar.setNavigationOnClickListener {
            finish()
        }
        cityDiaLog();
        type = intent.getStringExtra("type")
        if (type == "2") {//编辑的时候进来
            addressId = intent.getStringExtra("id")
            isDefault = intent.getStringExtra("isDefault")
            // Set before the listener below is attached, so this prefill does not pass through it
            // and isDefault keeps the intent value.
            mSwitch.isChecked=isDefault=="1"
            receiveUserName = intent.getStringExtra("receiveUserName")
            etName.setText(receiveUserName)
            receiveUserPhone = intent.getStringExtra("receiveUserPhone")
            etPhoneNumber.setText(receiveUserPhone)

            provinceName = intent.getStringExtra("provinceName")
            provinceCode = intent.getStringExtra("provinceCode")
            cityName = intent.getStringExtra("cityName")
            cityCode = intent.getStringExtra("cityCode")
            districtName = intent.getStringExtra("districtName")
            districtCode = intent.getStringExtra("districtCode")
            // Same space-joined format the picker confirm handler writes.
            tvAddress.text="$provinceName $cityName $districtName"

            addressDetail = intent.getStringExtra("addressDetail")
            etAddressContent.setText(addressDetail)
        }
        mSwitch.setOnCheckedChangeListener { _, isChecked ->
            isDefault=if(isChecked)"1" else "0"
        }

        tvPreserve.setOnClickListener {
            // Checks run in order region, name, phone, detail, and only the first missing item is
            // reported.
            if(AppUtils.stringIsNotEmpty(provinceCode)){
                if(AppUtils.stringIsNotEmpty(etName.text.toString())){
                    if(AppUtils.stringIsNotEmpty(etPhoneNumber.text.toString())){
                        if(AppUtils.stringIsNotEmpty(etAddressContent.text.toString())){
                            // Both branches copy the typed values and call saveAddress; add and
                            // edit differ only in saveAddress including the id, and any other type
                            // value saves nothing.
                            if(type=="1"){//添加
                                receiveUserName = etName.text.toString()
                                receiveUserPhone = etPhoneNumber.text.toString()
                                addressDetail = etAddressContent.text.toString()
                                saveAddress()
                            }else if(type=="2"){//编辑
                                receiveUserName = etName.text.toString()
                                receiveUserPhone = etPhoneNumber.text.toString()
                                addressDetail = etAddressContent.text.toString()
                                saveAddress()
                            }
                        }else{
                            showToast("请输入详细地址")
                        }
                    }else{
                        showToast("请输入收货人手机号")
                    }
                }else{
                    showToast("请输入收货人姓名")
                }
            }else{
                showToast("请选择所在地区")
            }
        }

        tvAddress.setOnClickListener {
            // Shows whatever columns the area loads have filled so far.
            optionsPickerUtils.showOptionsPicker(pvOptions)
        }
        // Position 0 starts the chain at the first province, so the picker first offers the first
        // province, its first city and that city's districts.
        provinceData(0)

    }
    /**
     * 获取省级数据
     */
    private fun provinceData(position: Int){
        val hashMap:HashMap<String,String> = java.util.HashMap()
        // The fixed pid asks for the top level; the city and district requests send the id of the
        // chosen parent instead.
        hashMap["pid"] = "100000"
        val data = Gson().toJson(hashMap).toString()
        OkUtil.postRequestJson("https://api.example/basis/areaList",null,null, data,object :JsonCallback<ResponseBean<List<NewAddressParentBean>>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<List<NewAddressParentBean>>>) {
                provinceList=response.body().data
                // The city load is started before the province column is set, and each column is
                // filled when its own response returns.
                cityData(provinceList[position].id,position)
                optionsPickerUtils.setNPickerOne(pvOptions,provinceList)
            }
        })
    }
    /**
     * 获取市级数据
     */
    private fun cityData(pid:Int,position: Int){
        val hashMap:HashMap<String,String> = java.util.HashMap()
        hashMap["pid"] = pid.toString()
        val data = Gson().toJson(hashMap).toString()
        OkUtil.postRequestJson("https://api.example/basis/areaList",null,null, data,object :JsonCallback<ResponseBean<List<NewAddressParentBean>>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<List<NewAddressParentBean>>>) {
                cityList=response.body().data
                if(cityList.isNotEmpty()){
                    // position is the city index here; from the province scroll callback it is 0,
                    // so districts of the first city are loaded.
                    areaData(cityList[position].id)
                    optionsPickerUtils.setNPickerTwo(pvOptions, cityList)
                }else{
                    optionsPickerUtils.setNPickerTwo(pvOptions,cityList)
                    areaList=java.util.ArrayList()
                    optionsPickerUtils.setNPickerThree(pvOptions,areaList)
                }

            }
        })
    }
    /**
     * 获取区（县）级数据
     */
    private fun areaData(pid:Int){
        val hashMap:HashMap<String,String> = java.util.HashMap()
        hashMap["pid"] = pid.toString()
        val data = Gson().toJson(hashMap).toString()
        OkUtil.postRequestJson("https://api.example/basis/areaList",null,null, data,object :JsonCallback<ResponseBean<List<NewAddressParentBean>>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<List<NewAddressParentBean>>>) {
                areaList=response.body().data
                optionsPickerUtils.setNPickerThree(pvOptions,areaList)
            }
        })
    }

    private fun cityDiaLog() {
        pvOptions = optionsPickerUtils.optionsPicker(getMContext())
        optionsPickerUtils.setOnItemOneSelectClickListener {position ->
            cityData(provinceList[position].id,0)
        }
        optionsPickerUtils.setOnItemTwoSelectClickListener { options2 ->
            areaData(cityList[options2].id)
        }
        optionsPickerUtils.setOnOptionsSelectClickListener { options1, options2, options3 ->
            provinceName = provinceList[options1].areaName
            provinceCode = provinceList[options1].id.toString()
            if(cityList.isNotEmpty()){
                cityName = cityList[options2].areaName
                cityCode= cityList[options2].id.toString()
            }else{
                cityName = ""
                cityCode = ""
            }
            if(areaList.isNotEmpty()){
                districtName = areaList[options3].areaName
                districtCode = areaList[options3].id.toString()
            }else{
                districtName = ""
                districtCode = ""
            }
            tvAddress.text = "$provinceName $cityName $districtName"
        }
    }
    /**
     * 保存地址
     */
    private fun saveAddress(){
        val hashMap:HashMap<String,String> = java.util.HashMap()
        // Only edits send the id; adds send the same map without it.
        if(type=="2"){
            hashMap["id"] = addressId
        }
        // Every value is sent as a string, including codes that were Int ids in the area lists.
        hashMap["isDefault"] = isDefault
        hashMap["provinceCode"] = provinceCode
        hashMap["provinceName"] = provinceName
        hashMap["cityCode"] = cityCode
        hashMap["cityName"] = cityName
        hashMap["districtCode"] = districtCode
        hashMap["districtName"] = districtName
        hashMap["receiveUserName"] = receiveUserName
        hashMap["receiveUserPhone"] = receiveUserPhone
        hashMap["addressDetail"] = addressDetail
        val data = Gson().toJson(hashMap).toString()
        OkUtil.postRequestJson("https://api.example/address/save",null,"token", data,object :JsonCallback<ResponseBean<Any>>(getMActivity()){
            override fun onSuccess(response: Response<ResponseBean<Any>>) {
                // Shows the server's message and closes the screen; only the success path is
                // handled here.
                showToast(response.body().msg)
                finish()
            }
        })
    }

    override fun getContentView(): Int {
        return R.layout.activity_new_address
    }
}
